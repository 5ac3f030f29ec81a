/*
 * One helper that sets a TextView's text colour from a colour resource id.
 */
package unnamed;

import android.widget.TextView;

/**
 * Colours of views by resource.
 */
public class WindowUtils2 {

    public static void setTextColor(TextView view, int colorRes) {
        view.setTextColor(view.getResources().getColor(colorRes));
    }
}

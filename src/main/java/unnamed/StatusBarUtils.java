/*
 * Reads the platform's status_bar_height dimension by name, in pixels; the result is 0 when no
 * such resource is found.
 */
package unnamed;

import android.content.Context;

/**
 * The status bar's measures.
 */
public class StatusBarUtils {

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}

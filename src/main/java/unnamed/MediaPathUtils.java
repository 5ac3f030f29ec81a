/*
 * Names the page a medium was opened from: the page name of the activity behind the context when
 * that is a BaseActivity, otherwise "other".
 */
package unnamed;

import android.content.Context;

/**
 * Where media are opened from, for statistics.
 */
public class MediaPathUtils {

    /**
     * The page of the context (its statistics name), "other" for a context that is no page.
     */
    public static String getDefaultSource(Context context) {
        android.app.Activity activity = DialogHost.getActivity(context);
        if (activity instanceof BaseActivity) {
            return ((BaseActivity) activity).getPageName();
        }
        return "other";
    }
}

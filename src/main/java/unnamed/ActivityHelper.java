/*
 * Follows Activity.getParent links to the outermost activity; the other two methods are aliases
 * for it.
 */
package unnamed;

import android.app.Activity;

/**
 * Finds the activity whose window an overlay belongs to: a child activity of a tab host shows
 * its overlays in the host's window.
 */
public class ActivityHelper {

    /**
     * The top parent of a child activity, or the activity itself.
     */
    public static Activity getRootActivity(Activity activity) {
        Activity root = activity;
        // Worked: a child inside a tab host inside another host returns the outer host, and null
        // input returns null.
        while (root != null && root.getParent() != null) {
            root = root.getParent();
        }
        return root;
    }

    public static Activity resolveActivity(Activity activity) {
        return getRootActivity(activity);
    }

    public static Activity unwrapActivity(Activity activity) {
        return getRootActivity(activity);
    }
}

/*
 * A static login gate. Every check overload ends in the four-argument check, which passes
 * logged-in members and shows a toast to guests.
 */
package unnamed;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

/**
 * Guards the actions a member may take.
 */
public class ActionGuard {

    /**
     * Called when the gray config changes; the guard keeps no switches of it yet.
     */
    public static void refresh() {
    }

    /**
     * Whether the current member may take the action: a guest may not, and is told to log in.
     * from names where the action was asked; action and extra name the action (e.g. 88 follow,
     * -10 unfollow).
     */
    public static boolean check(Activity activity, String from, int action, int extra) {
        // The answer comes from login state alone. A non-zero member id returns true at once, with
        // no toast.
        if (AccountManager.getInstance().isLoggedIn()) {
            return true;
        }
        ToastUtil.show("请先登录");
        return false;
    }

    /**
     * Whether the member is logged in for the action; a guest is told to log in.
     */
    public static boolean ensureLogin(FragmentActivity activity, String from, int action) {
        // -1 fills extra for callers that have none.
        return check(activity, from, action, -1);
    }

    public static boolean check(Activity activity, String from, int action) {
        return check(activity, from, action, -1);
    }
}

package unnamed;

import android.view.Window;

/**
 * Tells whether a window's screen has a notch (display cutout) at the top.
 */
public class NotchScreenHelper {
    private static final NotchScreenHelper instance = new NotchScreenHelper();

    public static NotchScreenHelper getInstance() {
        return instance;
    }

    public boolean hasNotch(Window window) {
        return window != null && WindowUtils.getNotchRect(window).height() > 0;
    }
}

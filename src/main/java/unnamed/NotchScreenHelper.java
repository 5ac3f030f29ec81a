/*
 * Singleton around WindowUtils.getNotchRect.
 */
package unnamed;

import android.graphics.Rect;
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
        // A null window counts as no notch; otherwise any cutout rect taller than zero counts.
        return window != null && WindowUtils.getNotchRect(window).height() > 0;
    }

    /**
     * The notch's bounds; empty without one.
     */
    public Rect getNotchSize(Window window) {
        // Unlike hasNotch, the window is passed on without a null check.
        return WindowUtils.getNotchRect(window);
    }
}

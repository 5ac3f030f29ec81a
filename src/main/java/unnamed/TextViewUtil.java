package unnamed;

import android.os.Build;
import android.view.Window;
import android.view.WindowInsets;

/**
 * View and window measuring helpers.
 */
public class TextViewUtil {

    /**
     * Height of the navigation bar at the bottom of the window, or 0 when there is none or the
     * window is not attached yet. Before API 23 the insets cannot be read, so 0.
     */
    public static int getNavigationBarHeight(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets == null ? 0 : insets.getStableInsetBottom();
    }
}

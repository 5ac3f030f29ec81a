package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar and window helpers.
 */
public class WindowUtils {

    public static void setStatusBarColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * Style 1 asks for dark status bar icons, any other style for light ones.
     */
    public static void setStatusBarStyle(Window window, int style) {
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = window.getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (style == 1) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int getStatusBarHeight(Window window) {
        int id = window.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? window.getContext().getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * The display cutout's safe inset at the top, as a rect of that height; empty without one.
     */
    public static Rect getNotchRect(Window window) {
        Rect rect = new Rect();
        if (Build.VERSION.SDK_INT >= 28 && window.getDecorView().getRootWindowInsets() != null
                && window.getDecorView().getRootWindowInsets().getDisplayCutout() != null) {
            rect.bottom = window.getDecorView().getRootWindowInsets().getDisplayCutout().getSafeInsetTop();
        }
        return rect;
    }
}

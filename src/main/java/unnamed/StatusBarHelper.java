/*
 * A stateless singleton that reads and sets a window's status bar flags. isImmersive builds on
 * isSupported, so a null window or an API level below 21 reads as not immersive.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status bar state of a window: whether content runs under it, and showing or hiding it.
 */
public class StatusBarHelper {
    private static final StatusBarHelper instance = new StatusBarHelper();

    public static StatusBarHelper getInstance() {
        return instance;
    }

    /**
     * Whether content can be laid out under the status bar (API 21 and later).
     */
    public boolean isSupported(Window window) {
        return window != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Whether the window's content is laid out under the status bar.
     */
    public boolean isImmersive(Window window) {
        if (!isSupported(window)) {
            return false;
        }
        int flags = window.getDecorView().getSystemUiVisibility();
        // Either the layout-fullscreen system UI flag or the translucent-status window flag
        // counts, since each lets content draw under the bar.
        return (flags & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                || (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    /**
     * Shows the status bar when show is true, hides it otherwise.
     */
    public void applyFlags(Window window, boolean show) {
        if (window == null) {
            return;
        }
        if (show) {
            // Only this window flag changes; the decor view's system UI flags are left as they
            // are.
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}

/*
 * Reads the decor view's system UI flags to tell whether the status bar's text is light or dark.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Tells which colour the status bar's text and icons have.
 */
public class StatusBarFontHelper {

    /**
     * True when the status bar draws white text and icons: always below API 23, and from 23 on
     * unless the window asks for a light status bar (dark icons).
     */
    public static boolean isWhiteFontMode(Activity activity) {
        // A missing window also gives true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || activity.getWindow() == null) {
            return true;
        }
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // The light-status-bar flag means dark icons, so white is reported exactly when the flag
        // is absent.
        return (flags & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) == 0;
    }
}

/*
 * Makes an activity translucent where the platform allows it, then tells the listener at once, on
 * every version.
 */
package unnamed;

import android.app.Activity;
import android.os.Build;

/**
 * Makes an activity's window translucent, so the activity below shows while its page is dragged
 * away. Android 11 and later do it through Activity.setTranslucent; on earlier versions the
 * window stays opaque. The listener hears when the window is ready for the drag.
 */
public class TranslucentHelper {

    public interface OnTranslucentListener {
        void onTranslucent();
    }

    public static void convertToTranslucent(Activity activity, OnTranslucentListener listener) {
        if (Build.VERSION.SDK_INT >= 30) {
            // Runs only from API 30 on, where Activity.setTranslucent is available.
            activity.setTranslucent(true);
        }
        if (listener != null) {
            // The listener is told even on older versions, where nothing changed.
            listener.onTranslucent();
        }
    }
}

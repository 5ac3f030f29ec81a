/*
 * One OrientationEventListener per activity, kept in a weak map so an entry disappears once its
 * activity is collected. The listener fires only when the reading crosses between portrait and
 * landscape bands. Registering again replaces and disables the previous listener, and unregister
 * disables and drops it.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.OrientationEventListener;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Follows the device's rotation for a page that can turn to landscape: the listener hears each
 * rotation between portrait and landscape. unlock lets the system turn the page again after it
 * was turned by hand.
 */
public class OrientationHelper {

    public interface OrientationListener {
        void onChanged();
    }

    private static final Map<Activity, OrientationEventListener> listeners = new WeakHashMap<>();

    public static void register(Activity activity, final OrientationListener listener) {
        OrientationEventListener eventListener = new OrientationEventListener(activity) {
            // Starts false, so the first landscape reading after register fires the listener even
            // with no earlier portrait reading.
            private boolean landscape;

            @Override
            public void onOrientationChanged(int degrees) {
                if (degrees == ORIENTATION_UNKNOWN) {
                    return;
                }
                // Landscape is strictly between 45 and 135 or between 225 and 315 degrees, e.g. 90
                // or 270. Exactly 45 or 135 still counts as portrait.
                boolean nowLandscape = (degrees > 45 && degrees < 135) || (degrees > 225 && degrees < 315);
                if (nowLandscape != landscape) {
                    landscape = nowLandscape;
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            }
        };
        // Devices that cannot detect orientation still get the listener stored, but it is never
        // enabled.
        if (eventListener.canDetectOrientation()) {
            eventListener.enable();
        }
        OrientationEventListener old = listeners.put(activity, eventListener);
        if (old != null) {
            // Disabled after the new one is stored, so at most one listener per activity stays
            // active.
            old.disable();
        }
    }

    public static void unlock(Activity activity) {
        // UNSPECIFIED hands the orientation back to the system after an earlier fixed request.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public static void unregister(Activity activity) {
        OrientationEventListener listener = listeners.remove(activity);
        if (listener != null) {
            listener.disable();
        }
    }
}

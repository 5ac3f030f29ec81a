/*
 * Hands the activity to TranslucentHelper and passes its callback on to the listener.
 */
package unnamed;

import android.app.Activity;

/**
 * Readies an activity for being dragged away: its window turns translucent, so the page below
 * shows through while it goes.
 */
public class SwipeBackUtil {

    public interface Listener {
        /**
         * The window is translucent now.
         */
        void onSwipeBack();
    }

    public static void setupSwipeBack(Activity activity, final Listener listener) {
        TranslucentHelper.convertToTranslucent(activity, new TranslucentHelper.OnTranslucentListener() {
            @Override
            public void onTranslucent() {
                // A null listener is allowed: the window still turns translucent, but no one is
                // told.
                if (listener != null) {
                    listener.onSwipeBack();
                }
            }
        });
    }
}

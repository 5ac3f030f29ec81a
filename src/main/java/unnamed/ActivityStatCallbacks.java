/*
 * Activity lifecycle callbacks that count started activities to detect entering and leaving the
 * foreground, and forward each resume and pause to the listener.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells the stats listener about each activity shown and hidden, and when the app goes to the
 * background or comes back.
 */
public class ActivityStatCallbacks implements Application.ActivityLifecycleCallbacks {
    private final LifecycleListener listener;
    private final String sessionTag;
    private final StatRecorder sessionRecorder;
    /**
     * Started minus stopped activities; only its 0 to 1 and 1 to 0 edges call onForeground.
     */
    private int started;

    public ActivityStatCallbacks(LifecycleListener listener, String sessionTag, StatRecorder sessionRecorder) {
        this.listener = listener;
        this.sessionTag = sessionTag;
        this.sessionRecorder = sessionRecorder;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Worked: opening a second screen makes the count 2 with no event, while the first start
        // after all screens stopped calls onForeground(true).
        if (started++ == 0) {
            listener.onForeground(true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        listener.onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        listener.onActivityPaused(activity);
        // Runs after onActivityPaused, so the listener has been told of the pause before it
        // reports the duration.
        listener.reportDuration(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            listener.onForeground(false);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}

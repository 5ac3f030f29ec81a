/*
 * A process-wide singleton that, once init is called, counts started activities through lifecycle
 * callbacks and turns the edges of that count into state changes. A count rising from 0 to 1
 * reports IN_FOREGROUND, and one falling from 1 to 0 reports NOT_IN_FOREGROUND. Each change stamps
 * the elapsed-realtime clock so the next change can say how long the previous state lasted. It
 * also keeps a weak handle on the most recently started activity.
 */
package com.izuiyou.analytics.stat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.SystemClock;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the app comes to the foreground (its first activity starts) and when
 * it goes to the background (its last activity stops), with how long it was in the other state.
 */
public class AppForegroundStateManager {

    public enum AppForegroundState {
        IN_FOREGROUND,
        NOT_IN_FOREGROUND
    }

    public interface OnAppForegroundStateChangeListener {
        /**
         * intervalMilliseconds: how long the app was in the state it leaves; 0 when it comes to
         * the foreground for the first time.
         */
        void onAppForegroundStateChange(AppForegroundState appState, long currentMilliseconds, long intervalMilliseconds);
    }

    private static final AppForegroundStateManager instance = new AppForegroundStateManager();

    private final List<OnAppForegroundStateChangeListener> listeners = new ArrayList<>();
    /**
     * Started minus stopped activities. Only the 0 to 1 and 1 to 0 transitions produce events, so
     * switching between two activities inside the app reports nothing.
     */
    private int startedActivities;
    /**
     * The elapsedRealtime of the last change. 0 means there has been none yet, which is why the
     * first change reports an interval of 0.
     */
    private long changeTime;
    /**
     * Weak so the manager never keeps a finished activity alive.
     */
    private WeakReference<Activity> foregroundActivity = new WeakReference<>(null);

    public static AppForegroundStateManager getInstance() {
        return instance;
    }

    /**
     * Follows the application's activities from now on.
     */
    public void init(Application application) {
        startedActivities = 0;
        changeTime = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // Updated on every start, not only the first, so it follows the latest started
                // screen. It is not cleared on stop.
                foregroundActivity = new WeakReference<>(activity);
                if (startedActivities++ == 0) {
                    change(AppForegroundState.IN_FOREGROUND);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedActivities == 0) {
                    change(AppForegroundState.NOT_IN_FOREGROUND);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void addListener(OnAppForegroundStateChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * The activity that started last, or null.
     */
    public Activity getForegroundActivity() {
        return foregroundActivity.get();
    }

    private void change(AppForegroundState state) {
        long now = System.currentTimeMillis();
        // The time in the other state is counted on the clock that neither jumps nor stops in
        // deep sleep.
        long elapsed = SystemClock.elapsedRealtime();
        long interval = changeTime == 0 ? 0 : elapsed - changeTime;
        changeTime = elapsed;
        // Iterates over a copy so a listener may add listeners during its callback without
        // disturbing the loop. Worked: entering the foreground at elapsed 10,000 and the
        // background at 70,000 reports an interval of 60,000.
        for (OnAppForegroundStateChangeListener listener : new ArrayList<>(listeners)) {
            listener.onAppForegroundStateChange(state, now, interval);
        }
    }
}

package unnamed;

import com.izuiyou.analytics.stat.AppForegroundStateManager;

public class ForegroundMonitor {

    private static ForegroundMonitor instance;

    private boolean registered = false;

    private ForegroundMonitor() {
    }

    /**
     * Lazily created without locking, so the first call has to come from a single thread.
     */
    public static ForegroundMonitor getInstance() {
        if (instance == null) {
            instance = new ForegroundMonitor();
        }
        return instance;
    }

    /**
     * Each call adds another listener; registered is not consulted here.
     */
    public void watchForeground() {
        AppForegroundStateManager.getInstance().addListener(new AppForegroundStateManager.OnAppForegroundStateChangeListener() {
            @Override
            public void onAppForegroundStateChange(AppForegroundStateManager.AppForegroundState appState,
                          long currentMilliseconds, long intervalMilliseconds) {
            }
        });
    }

    public void reset() {
    }
}

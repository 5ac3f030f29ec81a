/*
 * Holds one lazily created monitor that, once watchForeground is called, opens SplashAdDialog over
 * the foreground activity when the app returns after at least the splash config's hotInterval
 * seconds away. No dialog opens when the config is missing, hotInterval is zero or less, no
 * activity is in front, or the front activity is a SplashActivity.
 */
package unnamed;

import android.app.Activity;

import cn.galbelor.zyspeed.ad.AdConfig.AdConfigManager;
import cn.galbelor.zyspeed.ad.AdConfig.AdSplashInfo;
import cn.galbelor.zyspeed.ui.base.SplashActivity;

import com.izuiyou.analytics.stat.AppForegroundStateManager;

public class ForegroundMonitor {

    private static ForegroundMonitor instance;

    private boolean registered = false;

    private ForegroundMonitor() {
    }

    public static ForegroundMonitor getInstance() {
        if (instance == null) {
            instance = new ForegroundMonitor();
        }
        return instance;
    }

    /**
     * Each call registers a new listener; nothing here removes or deduplicates it.
     */
    public void watchForeground() {
        AppForegroundStateManager.getInstance().addListener(new AppForegroundStateManager.OnAppForegroundStateChangeListener() {
            @Override
            public void onAppForegroundStateChange(AppForegroundStateManager.AppForegroundState appState,
                          long currentMilliseconds, long intervalMilliseconds) {
                // Back after the configured time in the background: the splash ad shows over the
                // screen the app comes back to.
                AdSplashInfo splash = AdConfigManager.getInstance().getAdSplashCfg();
                Activity activity = AppForegroundStateManager.getInstance().getForegroundActivity();
                // hotInterval is in seconds: with 30, an absence of 29999 ms shows nothing and one
                // of 30000 ms shows the dialog.
                if (appState == AppForegroundStateManager.AppForegroundState.IN_FOREGROUND
                        && splash != null && splash.hotInterval > 0
                        && intervalMilliseconds >= splash.hotInterval * 1000L
                        && activity != null && !(activity instanceof SplashActivity)) {
                    new SplashAdDialog(activity).show();
                }
            }
        });
    }

    public void reset() {
    }
}

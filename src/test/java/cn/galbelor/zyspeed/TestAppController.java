/*
 * Prepares the application for each Robolectric test before the app's own start runs: it drops the
 * global event handler's EventBus registration left from the previous application, puts SoLoader
 * in test mode and turns https off.
 */
package cn.galbelor.zyspeed;

import com.facebook.soloader.SoLoader;

import org.greenrobot.eventbus.EventBus;

import unnamed.AppConfigManager;
import unnamed.GlobalEventHandler;

/**
 * The app under Robolectric: no native libraries to load, and plain HTTP to the test server,
 * which has no TLS (its config keeps https off once loaded). Robolectric creates the application
 * anew for each test in one JVM; what a new process would not keep is let go first.
 */
public class TestAppController extends AppController {

    @Override
    public void onCreate() {
        // The check keeps the unregister from running on a first start, when nothing is registered
        // yet.
        if (EventBus.getDefault().isRegistered(GlobalEventHandler.getInstance())) {
            EventBus.getDefault().unregister(GlobalEventHandler.getInstance());
        }
        SoLoader.setInTestMode();
        AppConfigManager.getInstance().disableHttps();
        super.onCreate();
    }
}

package cn.galbelor.zyspeed;

import com.facebook.soloader.SoLoader;

import unnamed.AppConfigManager;

/**
 * The app under Robolectric: no native libraries to load, and plain HTTP to the test server,
 * which has no TLS (its config keeps https off once loaded).
 */
public class TestAppController extends AppController {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        AppConfigManager.getInstance().disableHttps();
        super.onCreate();
    }
}

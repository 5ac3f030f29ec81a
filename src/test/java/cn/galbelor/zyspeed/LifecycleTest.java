/*
 * Walks the app through splash, main screen, background and foreground against a stub server that
 * goes down and then comes back. While the server is down a call fails, and its statistics are
 * kept. A fresh server then starts with a changed online config. Backgrounding the main screen
 * must upload the kept statistics, and foregrounding it after the reload gap must pick up the new
 * refresh interval. State shared with the server's threads is always read and written under its
 * lock.
 */
package cn.galbelor.zyspeed;

import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import cn.galbelor.zyspeed.api.topic.MemberService;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.network.diagnosis.Diagnosis;
import cn.galbelor.zyspeed.ui.base.SplashActivity;
import cn.galbelor.zyspeed.ui.home.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import apiserver.ApiServer;
import apiserver.State;
import unnamed.ApiClient;
import unnamed.AppConfigManager;
import unnamed.DiagnosisManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Leaving the app flushes the session's request statistics that could not be sent; coming back
 * loads the configs again, and what the server changed meanwhile takes effect.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void backgroundFlushesAndForegroundReloads() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The splash screen starts the main screen through an intent; Robolectric only records it,
        // so the test builds the main screen from that intent itself.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        splash.pause().stop().destroy();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Both values come from start-up loads, so waiting for them makes sure the app has
        // finished its first fetches before the server is stopped.
        ServerRule.waitFor(() -> DiagnosisManager.getConfig("cdn_diagnosis", Diagnosis.class) != null
                && AppConfigManager.getInstance().getRefreshInterval() == 1800);

        // With the server down, a call's statistics can't be sent and are kept.
        server.stop();
        try {
            // With no server the call fails; the exception is expected and ignored.
            ApiClient.create(MemberService.class).checkAge(new EmptyJson()).toBlocking().first();
        } catch (RuntimeException expected) {
        }
        // Its upload, refused too, ends before the server is back.
        Thread.sleep(1000);

        // The server is back with a new online config; leaving the app sends the kept statistics.
        ApiServer back = ApiServer.start();
        try {
            // The state is read from the restarted server, so the statistics uploaded to it are
            // the ones sent after it came back.
            State state = back.state();
            synchronized (state) {
                JsonObject online = state.object("online_config");
                // The version is raised together with the interval of 600, the value the last wait
                // looks for.
                online.addProperty("version", 4);
                online.getAsJsonObject("config").addProperty("auto_refresh_time_interval", 600);
            }
            // Pausing and stopping the only screen puts the app in the background, the moment the
            // kept statistics are expected to be sent.
            main.pause().stop();
            ServerRule.waitFor(() -> uploaded(state, "/member/check_age"));

            // Coming back after the configs' ten seconds between loads loads them again.
            Thread.sleep(10500);
            main.restart().resume();
            ServerRule.waitFor(() -> AppConfigManager.getInstance().getRefreshInterval() == 600);
        } finally {
            back.stop();
        }
    }

    /**
     * Looks through every upload batch under stats.api and each stat in its list for a url
     * containing the path. It returns false while nothing has been uploaded yet, and holds the
     * state lock so it never reads while the server thread writes.
     */
    private static boolean uploaded(State state, String path) {
        synchronized (state) {
            JsonElement api = state.object("stats").get("api");
            if (api != null) {
                for (JsonElement upload : api.getAsJsonArray()) {
                    for (JsonElement stat : upload.getAsJsonObject().getAsJsonArray("list")) {
                        if (stat.getAsJsonObject().get("url").getAsString().contains(path)) {
                            return true;
                        }
                    }
                }
            }
            return false;
        }
    }
}

/*
 * Launches the app, waits for the ad config and navigator tags, then builds the main screen from
 * the intent the splash started. It stops the main screen and steps the looper's clock 10 s and
 * then 31 s before bringing it back, expecting the splash dialog only after the longer absence,
 * and ends with a skip that removes the dialog and reports ad_jump.
 */
package cn.galbelor.zyspeed.ad;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.base.SplashActivity;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import unnamed.AccountManager;
import unnamed.AppConfigManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Coming back to the app after the config's time in the background (30 s) shows the
 * full-screen splash ad over the screen it comes back to; coming back sooner does not.
 */
@RunWith(RobolectricTestRunner.class)
public class HotStartSplashTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void splashShowsWhenTheAppComesBackAfterItsTime() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<SplashActivity> splash = Ads.launch();
        // The intent the splash started is kept so the main screen is built as the launch would
        // build it.
        Intent main = shadowOf(splash.get()).getNextStartedActivity();
        ServerRule.waitFor(() -> AccountManager.getPreferences().contains("ad_config")
                && AppConfigManager.getInstance().getNavigatorTags() != null);
        // The splash is destroyed before the main screen is created.
        splash.pause().stop().destroy();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        MainActivity activity = controller.get();

        // Back after ten seconds: no splash.
        controller.pause().stop();
        // Ten seconds in the background is under the config's 30 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        controller.restart().resume();
        assertNull(activity.findViewById(R.id.sd_splash_ad_dialog));

        // Back after 31 seconds: the splash ad over the main screen.
        controller.pause().stop();
        // 31 s passes the 30 s mark by one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        controller.restart().resume();
        View dialog = activity.findViewById(R.id.sd_splash_ad_dialog);
        assertNotNull(dialog);
        TextView skip = (TextView) dialog.findViewById(R.id.btn_skip_insplash);
        ServerRule.waitFor(() -> skip.getVisibility() == View.VISIBLE);
        assertEquals("跳过 5", skip.getText().toString());
        assertTrue(((ViewGroup) dialog.findViewById(R.id.tt_ad_container)).getChildAt(0) instanceof WebImageView);

        // Skipped: the main screen is back, and the skip reached the server.
        skip.performClick();
        // idle runs what the skip posted without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.findViewById(R.id.sd_splash_ad_dialog));
        // Only the dialog went; the main screen stays.
        assertTrue(!activity.isFinishing());
        ServerRule.waitFor(() -> Ads.kept(server.server().state(), "ad_events", "action").contains("ad_jump"));
    }
}

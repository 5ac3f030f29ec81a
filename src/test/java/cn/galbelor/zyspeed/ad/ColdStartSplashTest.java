/*
 * Launches the splash twice: the first launch has no ad config, so it goes straight to the main
 * screen and finishes while the config is fetched into preferences; the second shows the server's
 * image ad with the skip button's countdown. The test steps the main looper's clock to check the
 * count, taps the ad and collects every started activity, expecting both the main screen and the
 * ad's web page. It then runs past the countdown to show no further screen opens and no ad_jump is
 * reported.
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

import com.izuiyou.webview.WebRequest;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * At a cold start the splash ad the config names shows, here the server's own: its image
 * with the countdown on the skip button; a tap opens its page and the main screen, and its show
 * and click reach the server. The first start has no config yet and goes straight on.
 */
@RunWith(RobolectricTestRunner.class)
public class ColdStartSplashTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void serverSplashAdShowsCountsDownAndOpensItsPage() throws Exception {
        // The ad's image is kept in the cache folder, which needs the storage permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // First start: no ad config yet, so the main screen opens at once; the config comes.
        SplashActivity first = Ads.launch().get();
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        assertTrue(first.isFinishing());
        // ad_config in preferences marks the fetched config, which the second launch reads.
        ServerRule.waitFor(() -> AccountManager.getPreferences().contains("ad_config"));

        // Next start: the server's splash ad.
        SplashActivity splash = Ads.launch().get();
        TextView skip = (TextView) splash.findViewById(R.id.btn_skip_insplash);
        ServerRule.waitFor(() -> skip.getVisibility() == View.VISIBLE);
        assertEquals("跳过 5", skip.getText().toString());
        ViewGroup container = (ViewGroup) splash.findViewById(R.id.tt_ad_container);
        assertTrue(container.getChildAt(0) instanceof WebImageView);
        assertEquals(View.VISIBLE, splash.findViewById(R.id.ad_label_tv).getVisibility());
        // Nothing is started while the ad shows.
        assertNull(shadowOf(splash).getNextStartedActivity());
        // The impression must reach both the ad_events and the ad_tracks arrays of the server's
        // state.
        ServerRule.waitFor(() -> Ads.kept(server.server().state(), "ad_events", "action").contains("ad_impression")
                && Ads.kept(server.server().state(), "ad_tracks", "event").contains("impression"));

        // idleFor moves the looper's clock 2500 ms and runs what falls due; the count drops from 5
        // to 3 in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("跳过 3", skip.getText().toString());

        // A tap: the ad's page opens over the main screen.
        container.getChildAt(0).performClick();
        List<String> opened = new ArrayList<>();
        Intent page = null;
        // Drains the application's queue of started activities, since the tap starts more than
        // one; the intent for AdWebActivity is kept.
        for (Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); intent != null;
             intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) {
            opened.add(intent.getComponent().getClassName());
            if (intent.getComponent().getClassName().equals(AdWebActivity.class.getName())) {
                page = intent;
            }
        }
        assertTrue(opened.toString(), opened.contains(MainActivity.class.getName()));
        assertTrue(opened.toString(), page != null);
        // The page URL is read from the web_request extra of the ad's intent.
        assertEquals("http://127.0.0.1/h5/ad_landing.html", ((WebRequest) page.getSerializableExtra("web_request")).url);
        assertTrue(splash.isFinishing());
        ServerRule.waitFor(() -> Ads.kept(server.server().state(), "ad_events", "action").contains("ad_click")
                && Ads.kept(server.server().state(), "ad_tracks", "event").contains("click"));

        // The countdown's end later opens nothing more.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash).getNextStartedActivity());
        // Though the countdown has run out by now, no ad_jump report follows the tap.
        assertFalse(Ads.kept(server.server().state(), "ad_events", "action").contains("ad_jump"));
    }
}

/*
 * Checks SDK splash ads across three app starts that share one server state. The first start only
 * fetches the ad config, which is saved in preferences. The second start shows the mode-1 slot
 * that the class rule set up. Before its skip, the test rewrites the server's slot to mode 2, so
 * the config fetched during that start drives the third. Each shown ad is counted through the
 * entries the server kept with source "splash" under "ads" and the actions under "ad_events".
 */
package cn.galbelor.zyspeed.ad;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.base.SplashActivity;
import cn.galbelor.zyspeed.ui.home.MainActivity;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1 with the ad SDKs: the config picks a Pangle splash ad, then a GDT one; each is checked
 * with the server before it shows, shows under the skip button, and a skip opens the main
 * screen. The config each start uses is the one fetched at the end of the start before.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashAdSdkTest {
    /**
     * Before the server serves anything, the first splash ad code is switched to mode 1; the test
     * switches it to mode 2 later.
     */
    @ClassRule
    public static ServerRule server = new ServerRule(state ->
            state.object("ad_config").getAsJsonObject("splash").getAsJsonArray("adCodes").get(0).getAsJsonObject()
                    .addProperty("mode", 1));

    @Test
    public void sdkSplashAdsShowAfterTheServerChecksThem() throws Exception {
        SplashActivity first = Ads.launch().get();
        // With no saved config yet, the first start goes straight to the main screen.
        assertEquals(MainActivity.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
        // The next start reads the config from preferences, so this waits until the fetch has
        // stored it there.
        ServerRule.waitFor(() -> AccountManager.getPreferences().contains("ad_config"));

        // Pangle: its panel names the slot and the size the loader accepts.
        SplashActivity splash = Ads.launch().get();
        TextView skip = (TextView) splash.findViewById(R.id.btn_skip_insplash);
        ServerRule.waitFor(() -> skip.getVisibility() == View.VISIBLE);
        ViewGroup container = (ViewGroup) splash.findViewById(R.id.tt_ad_container);
        // The loader's panel shows the slot name and the accepted size on two lines.
        assertEquals("splash_own\n1080x1920", ((TextView) container.getChildAt(0)).getText().toString());
        assertEquals("跳过 5", skip.getText().toString());
        // One splash entry has been kept for this ad's check; the count reaches 2 only after the
        // third start's ad.
        assertEquals(1, Collections.frequency(Ads.kept(server.server().state(), "ads", "source"), "splash"));
        ServerRule.waitFor(() -> Ads.kept(server.server().state(), "ad_events", "action").contains("ad_impression"));

        // The server now names a GDT slot: the skip ends this splash and fetches that config.
        synchronized (server.server().state()) {
            // The edit is made under the state object's own lock, so it lands as one step with
            // respect to other code that synchronizes on it.
            JsonObject code = server.server().state().object("ad_config").getAsJsonObject("splash")
                    .getAsJsonArray("adCodes").get(0).getAsJsonObject();
            code.addProperty("adslot", "gdt_splash");
            code.addProperty("mode", 2);
        }
        skip.performClick();
        // The skip's effects are posted to the main looper, so it is drained before the started
        // screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The config fetched during this start must carry the new slot before the third start
        // reads it.
        ServerRule.waitFor(() -> AccountManager.getPreferences().getString("ad_config", "").contains("gdt_splash"));

        // GDT: its panel names the placement; its skip is reported as a jump.
        SplashActivity next = Ads.launch().get();
        TextView nextSkip = (TextView) next.findViewById(R.id.btn_skip_insplash);
        ServerRule.waitFor(() -> nextSkip.getVisibility() == View.VISIBLE);
        ViewGroup nextContainer = (ViewGroup) next.findViewById(R.id.tt_ad_container);
        assertEquals("gdt_splash", ((TextView) nextContainer.getChildAt(0)).getText().toString());
        // Nothing is started while the ad shows; only the skip below opens the main screen.
        assertNull(shadowOf(next).getNextStartedActivity());
        nextSkip.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
        assertTrue(next.isFinishing());
        // This skip is reported as ad_jump, while the earlier ad's display was reported as
        // ad_impression.
        ServerRule.waitFor(() -> Ads.kept(server.server().state(), "ad_events", "action").contains("ad_jump"));
        assertEquals(2, Collections.frequency(Ads.kept(server.server().state(), "ads", "source"), "splash"));
    }
}

/*
 * Robolectric test that opens the About screen against a test server and checks its version text.
 * It then clicks each rules row, checking which web screen and page URL the resulting intent
 * targets, and finally opens the licence screen and checks its text.
 */
package cn.galbelor.zyspeed;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import cn.galbelor.zyspeed.ui.home.setting.SettingAboutActivity;
import cn.galbelor.zyspeed.ui.my.licence.LicenceActivity;

import com.izuiyou.webview.WebRequest;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The About screen: its version, the rule pages it opens in the web screen and the licences.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * One test server for the whole class, since JUnit applies a ClassRule around all of the
     * class's tests.
     */
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * The page a web screen intent carries, whatever its extra is called.
     */
    static WebRequest webRequest(Intent intent) {
        // Scans every extra and returns the first WebRequest, so the test does not depend on the
        // key the screen uses; an intent with none fails the test.
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            if (extras.get(key) instanceof WebRequest) {
                return (WebRequest) extras.get(key);
            }
        }
        throw new AssertionError("no WebRequest in " + intent);
    }

    @Test
    public void showsTheVersionAndOpensTheRulePagesAndLicences() {
        SettingAboutActivity about = Robolectric.buildActivity(SettingAboutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SettingAboutActivity.class)).setup().get();
        assertEquals("V 0.9.0", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

        // rows and pages are parallel arrays: clicking rows[i] must open the help page pages[i].
        int[] rows = {R.id.tvCommunityRules, R.id.tvCommunityManageRules, R.id.tvUserRules,
                R.id.tvRightOfPrivacyRules, R.id.tvKnowledgeRules, R.id.tvReliefRules};
        String[] pages = {"appointment.html", "rule.html", "user.html?app=zuiyou_speed",
                "private.html?app=zuiyou_speed", "knowledge.html?app=zuiyou_speed", "relief.html?app=zuiyou_speed"};
        for (int i = 0; i < rows.length; i++) {
            about.findViewById(rows[i]).performClick();
            // Robolectric records started activities instead of launching them, so each click's
            // intent is read back here in order.
            Intent web = shadowOf(about).getNextStartedActivity();
            assertEquals("cn.galbelor.zyspeed.webview.WebActivity", web.getComponent().getClassName());
            // Each expected URL is the fixed help base plus pages[i]; the first row, for example,
            // must end in appointment.html.
            assertEquals("https://h5.host.example/help/" + pages[i], webRequest(web).url);
        }

        about.findViewById(R.id.license).performClick();
        Intent licence = shadowOf(about).getNextStartedActivity();
        assertEquals(LicenceActivity.class.getName(), licence.getComponent().getClassName());
        // The licence screen is built from the recorded intent, so it is tested with exactly what
        // About sent.
        LicenceActivity licences = Robolectric.buildActivity(LicenceActivity.class, licence).setup().get();
        String text = ((TextView) licences.findViewById(R.id.licence_text)).getText().toString();
        assertTrue(text.contains("Apache License 2.0"));
    }
}

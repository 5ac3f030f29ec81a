/*
 * Robolectric test of a cold start. The launcher intent must open the splash screen, which starts
 * the main screen and finishes. The main screen must show five tabs with the first one selected,
 * and the publish tab must open a sheet. The first back press closes the sheet, and the second
 * finishes the screen.
 */
package cn.galbelor.zyspeed;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.ui.base.SplashActivity;
import cn.galbelor.zyspeed.ui.home.MainActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void launcherOpensMainScreenWithPublishSheetAndBackLeaves() {
        // The home page's topic feed shows a one-time guide a moment after it opens, which would
        // take a back key: this run has seen it.
        AccountManager.getPreferences().edit().putBoolean("s_key_fans_guide", false).commit();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Checks that the manifest's launcher entry points at the splash screen.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The splash screen must finish itself after starting the main screen, so back from the
        // main screen does not return to it.
        assertTrue(splash.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        MainActivity main = controller.get();
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.main_tab_widget);
        // Index 2 is the publish button, which has no label to check, hence null.
        String[] names = {"首页", "话题", null, "消息", "我的"};
        int[] items = {R.id.home_item, R.id.emotion_item, R.id.publish_item, R.id.msg_item, R.id.me_item};
        for (int i = 0; i < items.length; i++) {
            TextView text = (TextView) tabs.findViewById(items[i]).findViewById(R.id.textTabItem);
            if (names[i] != null) {
                assertEquals(names[i], text.getText().toString());
            }
            // Only the first tab, the home page, starts selected; every other tab must be
            // unselected.
            assertEquals(i == 0, text.isSelected());
        }

        tabs.findViewById(R.id.publish_item).performClick();
        View sheet = main.findViewById(R.id.sd_publish_sheet);
        assertNotNull(sheet);

        main.onBackPressed();
        // Advances the main looper by two seconds so any queued or delayed work from closing the
        // sheet runs before the check.
        shadowOf(main.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertNull(main.findViewById(R.id.sd_publish_sheet));
        // The first back press only closes the sheet, and the screen stays open.
        assertTrue(!main.isFinishing());

        main.onBackPressed();
        // With no sheet left, the next back press finishes the main screen.
        assertTrue(main.isFinishing());
    }
}

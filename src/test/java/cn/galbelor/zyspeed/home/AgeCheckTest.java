/*
 * Runs three launches in a row against the same preferences and server, each time waiting on the
 * loadagetype flag that marks a finished age check. A member with an age gets ageselected. A
 * member without one gets requireageselected and is shown the selector on the next launch; the
 * chosen age is sent to the server and the requirement is cleared. Stopping the server makes the
 * check fail with a toast and leaves all three flags unset.
 */
package cn.galbelor.zyspeed.home;

import android.content.SharedPreferences;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The home page asks the server whether the member has an age until it has an answer: its flags
 * follow the answer, and the next launch asks a member without one to choose (age only), which
 * the server then keeps. A failed check leaves the flags unset.
 */
@RunWith(RobolectricTestRunner.class)
public class AgeCheckTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    private static SharedPreferences prefs() {
        return AccountManager.getPreferences();
    }

    /**
     * Clears every preference first, so flags left by the previous launch cannot satisfy the next
     * wait; commit writes synchronously before the launch reads them.
     */
    private static void signIn(long mid, int gender) {
        prefs().edit().clear().putLong("account_mid", mid).putInt("account_gender", gender).commit();
    }

    @Test
    public void ageFlagsFollowTheServer() throws Exception {
        // 小鹿 has an age.
        signIn(1001, 2);
        // The screen is torn down at once, and the finished check is awaited through the flag
        // afterwards.
        new Home().controller.pause().stop().destroy();
        ServerRule.waitFor(() -> prefs().getBoolean("loadagetype", false));
        assertTrue(prefs().getBoolean("ageselected", false));
        assertFalse(prefs().getBoolean("requireageselected", false));

        // 阿木 has none: the next launch asks for it, with his gender's pictures, and tells the
        // server.
        signIn(1002, 1);
        new Home().controller.pause().stop().destroy();
        ServerRule.waitFor(() -> prefs().getBoolean("loadagetype", false));
        assertTrue(prefs().getBoolean("requireageselected", false));
        assertFalse(prefs().getBoolean("ageselected", false));
        // A second launch without signing in again, so the requirement set by the check is still
        // stored.
        Home next = new Home();
        View selector = next.main.getWindow().getDecorView().findViewWithTag("InfoSelectorView");
        assertEquals(View.VISIBLE, selector.getVisibility());
        assertNotNull(selector.findViewById(R.id.view_age_3));
        selector.findViewById(R.id.view_age_3).performClick();
        // Waits for the server's member record to gain the field rather than for a change on
        // screen.
        ServerRule.waitFor(() -> server.server().state().member(1002).has("age_group"));
        assertEquals(3, server.server().state().member(1002).get("age_group").getAsInt());
        // The default of true means this passes only when the key is stored as false, not merely
        // absent.
        assertFalse(prefs().getBoolean("requireageselected", true));
        next.controller.pause().stop().destroy();

        // Without an answer nothing is set, so the next launch asks again.
        signIn(1001, 2);
        // From here on requests fail, and the toast is the only sign that the check has finished.
        server.stop();
        new Home();
        ServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertFalse(prefs().getBoolean("loadagetype", false));
        assertFalse(prefs().getBoolean("ageselected", false));
        assertFalse(prefs().getBoolean("requireageselected", false));
    }
}

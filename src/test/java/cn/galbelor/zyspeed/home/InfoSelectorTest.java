/*
 * Covers the first launch with no stored age choice: the selector found by its tag is visible and
 * the feed holds no posts. A gender click and then an age click store gendertype, ageselected and
 * agetype, after which the selector hides and ten posts load. A second launch reuses those
 * preferences and finds no selector at all.
 */
package cn.galbelor.zyspeed.home;

import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * On the first launch the gender and age selector covers the main screen and the index
 * feed waits; the choice is stored, the selector goes and the feed loads. Later launches skip it.
 */
@RunWith(RobolectricTestRunner.class)
public class InfoSelectorTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void firstLaunchAsksGenderAndAgeThenFeedLoads() throws Exception {
        Home first = new Home();
        View selector = first.main.getWindow().getDecorView().findViewWithTag("InfoSelectorView");
        assertEquals(View.VISIBLE, selector.getVisibility());
        // Checked at once rather than waited for: the feed must not have loaded while the selector
        // is open.
        assertEquals(0, Home.feedTexts(first.currentList()).size());

        selector.findViewById(R.id.ivMale).performClick();
        // Idling between the two clicks lets the gender choice settle before the age is picked.
        Home.idle();
        assertEquals(1, AccountManager.getPreferences().getInt("gendertype", -1));
        selector.findViewById(R.id.view_age_2).performClick();
        // Read right after the click with no wait, so storing the age choice has to happen within
        // the click itself.
        assertTrue(AccountManager.getPreferences().getBoolean("ageselected", false));
        assertEquals(2, AccountManager.getPreferences().getInt("agetype", 0));
        ServerRule.waitFor(() -> selector.getVisibility() == View.GONE);
        ServerRule.waitFor(() -> Home.feedTexts(first.currentList()).size() == 10);
        first.controller.pause().stop().destroy();

        Home later = new Home();
        // Not merely hidden: the tag lookup returns null because the selector view is not present
        // at all.
        assertNull(later.main.getWindow().getDecorView().findViewWithTag("InfoSelectorView"));
        ServerRule.waitFor(() -> Home.feedTexts(later.currentList()).size() == 10);
    }
}

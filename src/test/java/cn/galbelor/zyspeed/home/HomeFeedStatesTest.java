/*
 * Starts the home screen against a server whose posts list was emptied when the rule was built,
 * and checks that the current page shows only its empty view. It then stops the server and
 * refreshes, expecting the error view to replace the empty view and a toast to appear.
 */
package cn.galbelor.zyspeed.home;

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
import static org.junit.Assert.assertNotNull;

/**
 * Job 2's states: a feed with nothing to show shows its empty view; a load that fails shows the
 * error view and the error.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedStatesTest {
    @ClassRule
    public static ServerRule server = new ServerRule(state -> state.array("posts").asList().clear());

    @Test
    public void emptyAndFailedLoadsShowTheirStates() throws Exception {
        // Marks the age as chosen so the first-launch selector does not hold the feed back.
        AccountManager.getPreferences().edit().putBoolean("ageselected", true).commit();
        Home home = new Home();
        View page = home.currentPage();
        ServerRule.waitFor(() -> page.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.refresh_layout).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.error_view).getVisibility());

        // With the server gone, the refresh button's load fails and says so.
        server.stop();
        // The refresh button belongs to the home page rather than to the feed's page, so it is
        // found through home.home.
        home.home.findViewById(R.id.home_refresh_view).performClick();
        ServerRule.waitFor(() -> page.findViewById(R.id.error_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, page.findViewById(R.id.empty_view).getVisibility());
        assertNotNull(ShadowToast.getLatestToast());
    }
}

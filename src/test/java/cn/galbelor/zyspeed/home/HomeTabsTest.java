/*
 * Checks the tab strip built from the server's navigator tags and its default selection. Tab
 * clicks switch the pager, and the selected states follow it. The video tab's feed and the search
 * button's intent are checked last.
 */
package cn.galbelor.zyspeed.home;

import android.content.Intent;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home tab shows the server's navigator tags as its tab strip; tapping or swiping
 * switches the feed; the search button opens the search screen.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void tabStripFromServerSwitchesFeedsAndSearchOpens() throws Exception {
        AccountManager.getPreferences().edit().putBoolean("ageselected", true).commit();
        Home home = new Home();

        // The titles come from the server, so their order here is the order the server sends.
        assertEquals(Arrays.asList("关注", "推荐", "视频", "话题", "互动"), home.tabTitles());
        // The pager opens on index 1, the second tab, and that tab's title is the selected one.
        assertEquals(1, home.pager.getCurrentItem());
        assertTrue(home.tab(1).isSelected());
        // postTexts reads laid-out rows, so this waits until the list has drawn at least one post.
        ServerRule.waitFor(() -> !Home.postTexts(home.currentList()).isEmpty());
        assertEquals("今天的晚霞好看吗", Home.postTexts(home.currentList()).get(0));

        home.tab(3).performClick();
        Home.idle();
        assertEquals(3, home.pager.getCurrentItem());
        assertTrue(home.tab(3).isSelected());
        assertFalse(home.tab(1).isSelected());

        home.tab(2).performClick();
        Home.idle();
        ServerRule.waitFor(() -> !Home.feedTexts(home.currentList()).isEmpty());
        // Exactly two posts in this feed, read from the adapter in order.
        assertEquals(Arrays.asList("猫主子又把杯子推下去了", "夜宵来一碗面"), Home.feedTexts(home.currentList()));

        home.home.findViewById(R.id.ivSearch).performClick();
        // getNextStartedActivity removes and returns the intent the click started; null here would
        // mean nothing was launched.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cn.galbelor.zyspeed.ui.search.ui.SearchActivity", search.getComponent().getClassName());
        assertEquals("homepage", search.getStringExtra("search_from"));
    }
}

/*
 * Marks the age as chosen, launches the app and waits until the feed ads, the navigator tags and
 * the home tab config are in place, then opens the main screen and finds the home page's current
 * list. It checks where FeedAdPost items fall among the adapter's posts, the first ad row's title
 * and label, and that its show and a tap on its cover reach the server's logs. Last it dislikes
 * the row through the dialog with the second reason and expects the row gone and one dislike with
 * reason 2 kept.
 */
package cn.galbelor.zyspeed.ad;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.home.HomePageActivity;
import cn.galbelor.zyspeed.ui.home.MainActivity;

import com.izuiyou.gemini.entity.ABIndexInteraction;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.AppConfigManager;
import unnamed.DiagnosisManager;
import unnamed.DialogHost;
import unnamed.FeedAdPost;
import unnamed.IndexPostAdapter;
import unnamed.PostVisitable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The feed config's Pangle ads, loaded ahead and checked by the server, stand among the
 * home feed's posts after the second post and then after every three; a row shows its ad with
 * the server's label, its show and tap reach the server's reports, and a dislike with a reason
 * reaches the server and takes the row away.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedAdTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void adsStandAmongThePostsAndAreReportedAndDisliked() throws Exception {
        // The start fetches the ad config; the feed's ads are loaded and checked. The age is
        // chosen already, so the home page shows its feed.
        AccountManager.getPreferences().edit().putBoolean("ageselected", true).commit();
        Ads.launch();
        ServerRule.waitFor(() -> Ads.kept(server.server().state(), "ads", "source").contains("feed")
                && AppConfigManager.getInstance().getNavigatorTags() != null
                && DiagnosisManager.getConfig("zuiyou_home_tab", ABIndexInteraction.class) != null);
        ShadowLooper.idleMainLooper();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View homeWindow = ((ViewGroup) main.findViewById(R.id.main_tab_content)).getChildAt(0);
        // The home page is reached through the context of the pager inside the main screen's first
        // tab content view.
        HomePageActivity home = (HomePageActivity) DialogHost.getActivity(homeWindow.findViewById(R.id.viewpager).getContext());
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewpager);
        // list() is null until the pager has laid out its current page, so it is checked before
        // its adapter.
        ServerRule.waitFor(() -> list(pager) != null && list(pager).getAdapter() != null
                && list(pager).getAdapter().getItemCount() > 0);
        RecyclerView list = list(pager);
        List<PostVisitable> posts = ((IndexPostAdapter) list.getAdapter()).getPosts();
        List<Integer> adPositions = new ArrayList<>();
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i) instanceof FeedAdPost) {
                adPositions.add(i);
            }
        }
        assertTrue(adPositions.toString(), adPositions.size() >= 2);
        // Positions count from 0: the ad at 2 stands after two posts, the one at 6 after three
        // more posts at 3, 4 and 5.
        assertEquals(2, (int) adPositions.get(0));
        assertEquals(6, (int) adPositions.get(1));

        // The first ad's row: its title, the server's label; its show is reported.
        list.scrollToPosition(2);
        // scrollToPosition takes effect on the next layout, so the looper runs before the row is
        // looked up.
        ShadowLooper.idleMainLooper();
        View row = list.getLayoutManager().findViewByPosition(2);
        assertEquals("feed_tt #1", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("推广", ((TextView) row.findViewById(R.id.ad_tip)).getText().toString());
        ServerRule.waitFor(() -> Ads.kept(server.server().state(), "ad_events", "action").contains("ad_impression")
                && server.server().state().array("ad_logs").toString().contains("1004"));

        // A tap on its image is reported as a click.
        row.findViewById(R.id.ad_cover).performClick();
        ServerRule.waitFor(() -> server.server().state().array("ad_logs").toString().contains("1025"));

        // Dislike with the second reason ("看过了"; outside touch mode the list's selection sits on
        // the first row, which its tick reads as ticked): the server hears it and the row goes.
        row.findViewById(R.id.tedium).performClick();
        ShadowLooper.idleMainLooper();
        ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvContent);
        // Position 1 and id 1 pick the second reason in the dialog's list.
        reasons.performItemClick(reasons.getChildAt(1), 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvConfirm).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, row.getVisibility());
        ServerRule.waitFor(() -> server.server().state().array("ad_dislikes").size() == 1);
        String dislike = server.server().state().array("ad_dislikes").get(0).toString();
        // The reasons are accepted either as a JSON array or as a string holding one.
        assertTrue(dislike, dislike.contains("\"reasons\":[2]") || dislike.contains("\"reasons\":\"[2]\""));
    }

    /**
     * Returns the RecyclerView of the page the pager shows: the non-decor child whose left edge
     * equals the pager's scroll offset, such as left 0 at scroll 0 for the first page; null when
     * no child lines up.
     */
    private static RecyclerView list(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            ViewPager.LayoutParams params = (ViewPager.LayoutParams) child.getLayoutParams();
            if (!params.isDecor && child.getLeft() == pager.getScrollX()) {
                return (RecyclerView) child.findViewById(R.id.recycler_view);
            }
        }
        return null;
    }
}

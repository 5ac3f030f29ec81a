/*
 * Walks one index feed through its life on a tall screen. It checks the first load of ten posts
 * field by field, adds a newer post to the server state and pulls, then scrolls to the end twice:
 * the first loads five older posts and the second loads nothing. It finishes with the followed tab
 * for a member without an account. Waits go through Home.feedTexts, which reads the adapter's
 * data, while the item checks read laid-out child views.
 */
package cn.galbelor.zyspeed.home;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.widget.ResizeMultiDraweeView;

import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * A feed loads the server's posts and shows them as post items; pulling down brings the
 * server's newer posts, scrolling to the end loads older ones until there are no more.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that several posts are laid out at once.
@Config(qualifiers = "w360dp-h1500dp")
public class HomeFeedTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void feedShowsPostsRefreshesAndLoadsMore() throws Exception {
        AccountManager.getPreferences().edit().putBoolean("ageselected", true).commit();
        Home home = new Home();
        RecyclerView list = home.currentList();
        // Counts posts in the adapter rather than rows on screen, so it can hold before layout
        // catches up.
        ServerRule.waitFor(() -> Home.feedTexts(list).size() == 10);

        // The newest post: author with follow button, hot mark, text, one image, best review, counts.
        View item = list.getChildAt(0);
        assertEquals("大橙", text(item, R.id.post_head_name));
        assertEquals(View.VISIBLE, item.findViewById(R.id.ivFollow).getVisibility());
        assertFalse(item.findViewById(R.id.ivFollow).isSelected());
        assertEquals(View.VISIBLE, item.findViewById(R.id.post_head_icon_hot).getVisibility());
        assertEquals("每日一笑", text(item, R.id.post_head_description));
        assertEquals("今天的晚霞好看吗", text(item, R.id.post_content));
        assertEquals(View.VISIBLE, item.findViewById(R.id.post_images).getVisibility());
        assertEquals("image", item.findViewById(R.id.post_images).getContentDescription());
        // The best-review line joins reviewer, label, text and likes into one string, so its exact
        // spacing is part of the check.
        assertEquals("青木：神评论：哈哈哈哈  520赞", text(item, R.id.post_god_review));
        // Counts read in the order likes, comments, shares, and a count of zero is shown rather
        // than hidden.
        assertEquals("100赞 · 10评论 · 0分享", text(item, R.id.post_counts));
        // The second is a video (its grid shows the video badge) by an official member.
        View video = list.getChildAt(1);
        assertEquals("video", video.findViewById(R.id.post_images).getContentDescription());
        assertEquals(View.VISIBLE, video.findViewById(R.id.post_head_icon_official).getVisibility());
        // A post without a best review hides the line as GONE, so it takes no space.
        assertEquals(View.GONE, video.findViewById(R.id.post_god_review).getVisibility());

        // A newer post on the server comes on top with a pull.
        JsonObject post = new JsonObject();
        // Added straight to the server's posts array; the pull is expected to put this post first,
        // ahead of the previous newest one.
        post.addProperty("id", 5100);
        post.addProperty("mid", 1005);
        post.addProperty("content", "刚刚发的新帖");
        post.addProperty("ct", 1765001000L);
        server.server().state().array("posts").add(post);
        // The pull is dispatched to the current page's refresh layout, not to the list itself.
        Home.pull(home.currentPage().findViewById(R.id.refresh_layout));
        // Eleven means the new post was added to the ten already there rather than replacing them.
        ServerRule.waitFor(() -> Home.feedTexts(list).size() == 11);
        assertEquals("刚刚发的新帖", Home.feedTexts(list).get(0));
        assertEquals("今天的晚霞好看吗", Home.feedTexts(list).get(1));

        // The end of the list loads the older posts; then there are no more.
        Home.scrollToEnd(list);
        ServerRule.waitFor(() -> Home.feedTexts(list).size() == 15);
        assertEquals("今天也是元气满满的一天", Home.feedTexts(list).get(14));
        // A second scroll after the last page must add nothing, so the count stays at 15.
        Home.scrollToEnd(list);
        Home.idle();
        assertEquals(15, Home.feedTexts(list).size());

        // A guest follows nobody: the followed members' tab lists members to follow instead.
        home.tab(0).performClick();
        Home.idle();
        RecyclerView members = home.currentList();
        // Seven adapter items for a guest; the second row is a member to follow, with a follow
        // label.
        ServerRule.waitFor(() -> members.getAdapter().getItemCount() == 7);
        assertEquals("小鹿", text(members.getChildAt(1), R.id.nickname));
        assertEquals("+关注", text(members.getChildAt(1), R.id.follow));
    }

    private static String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }
}

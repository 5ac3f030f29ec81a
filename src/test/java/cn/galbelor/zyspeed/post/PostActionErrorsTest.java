/*
 * Runs the post actions as a guest, each one answered by the sign-in toast, then signs in and
 * sends a comment on a post removed from the server. The comment count taken before the feed is
 * built is the baseline the end compares with; the last checks read the server state to show that
 * no vote, favourite or share was stored.
 */
package cn.galbelor.zyspeed.post;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * What the post actions rest on, when it fails: a guest may not vote, vote in a poll, favourite
 * or comment (the guard says to sign in and nothing reaches the server); a comment on a post the
 * server no longer has gets the server's refusal.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class PostActionErrorsTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void guestAndRefusals() throws Exception {
        Feed.signIn(0);
        Server state = new Server(server.server().state());
        int comments = state.array("comments").size();
        Feed feed = new Feed();
        View post = feed.post("今天的晚霞好看吗");

        post.findViewById(R.id.ivUpArrow).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // The up count keeps its server value and the arrow is not selected, so the guard stopped
        // the vote before any local change.
        assertEquals("100", ((TextView) post.findViewById(R.id.tvUpCount)).getText().toString());
        assertFalse(post.findViewById(R.id.ivUpArrow).isSelected());

        // Cleared between steps so each toast check sees only the toast of the step just taken.
        ShadowToast.reset();
        post.findViewById(R.id.vote_item_1).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        post.findViewById(R.id.operate_share).performClick();
        Feed.idle();
        Feed.tap(feed.sheet(), "收藏");
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        post.performClick();
        PostDetailActivity detail = Feed.started(PostDetailActivity.class);
        ServerRule.waitFor(() -> Feed.row(Feed.rows(detail), "哈哈哈太美了") != null);
        ((EditText) detail.findViewById(R.id.etInput)).setText("路过");
        ShadowToast.reset();
        detail.findViewById(R.id.send).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        Feed.idle();

        // Signed in, but the post is gone from the server.
        Feed.signIn(1001);
        // Changed under the same lock the handlers and Server reads hold; the first posts entry is
        // taken to be the one whose detail screen is open, as the refusal below shows.
        synchronized (server.server().state()) {
            server.server().state().array("posts").remove(0);
        }
        // The preferences were rewritten while the detail screen stayed open, so this second send
        // goes out as member 1001.
        detail.findViewById(R.id.send).performClick();
        ServerRule.waitFor(() -> "帖子不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(comments, state.array("comments").size());
        // Nothing the guest did reached the server.
        assertEquals(0, state.object("post_votes").getAsJsonObject("5001").getAsJsonObject("voters").size());
        assertEquals(0, state.find("favors", 2).getAsJsonArray("pids").size());
        assertEquals(0, state.array("shares").size());
    }
}

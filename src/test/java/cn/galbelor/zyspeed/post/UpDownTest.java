/*
 * Signs in member 1001, finds post 5001 in the feed and votes on it with its arrows, then opens
 * the post's page and votes on comment 7201. Each step checks the row first, which changes at
 * once, then polls the server state, whose likes count and up_mids or down_mids membership arrive
 * later. The post starts at 100 likes and the comment at 30, so every expected count is that base
 * plus or minus one. The steps run in one test and in order, each starting from the state the one
 * before left.
 */
package cn.galbelor.zyspeed.post;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Voting a post up and down in a feed and a comment on the post's page: the count and
 * state change, the server records the vote, a second tap takes it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class UpDownTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void votePostAndComment() throws Exception {
        Feed.signIn(1001);
        Server state = new Server(server.server().state());
        Feed feed = new Feed();
        // The arrows and count found here are reused by every step below, including the down vote
        // after the up vote is taken back.
        View post = feed.post("今天的晚霞好看吗");
        View up = post.findViewById(R.id.ivUpArrow);
        View down = post.findViewById(R.id.ivDownArrow);
        TextView count = (TextView) post.findViewById(R.id.tvUpCount);
        assertEquals("100", count.getText().toString());

        // Up: the count and the counts line follow, the server keeps the vote.
        up.performClick();
        assertEquals("101", count.getText().toString());
        assertTrue(up.isSelected());
        assertEquals("101赞 · 10评论 · 0分享", text(post, R.id.post_counts));
        // The server's likes is polled rather than read once, because the request finishes after
        // the click returns; up_mids is checked only after the count matches.
        ServerRule.waitFor(() -> state.find("posts", 5001).get("likes").getAsInt() == 101);
        assertTrue(Server.has(state.find("posts", 5001), "up_mids", 1001));

        // A second tap takes it back.
        up.performClick();
        assertEquals("100", count.getText().toString());
        assertFalse(up.isSelected());
        ServerRule.waitFor(() -> state.find("posts", 5001).get("likes").getAsInt() == 100);
        assertFalse(Server.has(state.find("posts", 5001), "up_mids", 1001));

        // Down.
        down.performClick();
        // From the neutral state a down vote takes 100 to 99, one below the base and not two,
        // because the up vote was already taken back.
        assertEquals("99", count.getText().toString());
        assertTrue(down.isSelected());
        ServerRule.waitFor(() -> Server.has(state.find("posts", 5001), "down_mids", 1001));
        assertEquals(99, state.find("posts", 5001).get("likes").getAsInt());

        // A comment on the post's page: like, take back, dislike.
        post.performClick();
        PostDetailActivity detail = Feed.started(PostDetailActivity.class);
        RecyclerView comments = Feed.rows(detail);
        // The comments load from the server after the page opens, so the row is polled for before
        // its views are read.
        ServerRule.waitFor(() -> Feed.row(comments, "哈哈哈太美了") != null);
        View comment = Feed.row(comments, "哈哈哈太美了");
        View commentUp = comment.findViewById(R.id.ivUpArrow);
        TextView commentCount = (TextView) comment.findViewById(R.id.tvUpCount);
        assertEquals("30", commentCount.getText().toString());
        commentUp.performClick();
        assertEquals("31", commentCount.getText().toString());
        assertTrue(commentUp.isSelected());
        ServerRule.waitFor(() -> Server.has(state.find("comments", 7201), "up_mids", 1001));
        assertEquals(31, state.find("comments", 7201).get("likes").getAsInt());

        // Taking the like back changes the row only: the code sends nothing for it.
        commentUp.performClick();
        assertEquals("30", commentCount.getText().toString());
        assertFalse(commentUp.isSelected());
        // The idle pass gives any request time to go out, so up_mids still holding 1001 afterwards
        // shows that nothing was sent.
        Feed.idle();
        assertTrue(Server.has(state.find("comments", 7201), "up_mids", 1001));

        // A dislike after the taken-back like: the row goes from 30 to 29, and on the server the
        // member leaves up_mids for down_mids while likes becomes 29.
        comment.findViewById(R.id.ivDownArrow).performClick();
        assertEquals("29", commentCount.getText().toString());
        ServerRule.waitFor(() -> Server.has(state.find("comments", 7201), "down_mids", 1001));
        assertFalse(Server.has(state.find("comments", 7201), "up_mids", 1001));
        assertEquals(29, state.find("comments", 7201).get("likes").getAsInt());
    }

    /**
     * Throws if the id is absent or the view is not a TextView.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

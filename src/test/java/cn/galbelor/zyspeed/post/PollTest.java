/*
 * Votes in the poll of post 5001 as member 1001 and checks the poll row before and after, then the
 * server's post_votes record; a second tap afterwards must leave the counts as they were.
 */
package cn.galbelor.zyspeed.post;

import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * Voting in a post's poll: the choice goes to the server and the results show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class PollTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void voteInPoll() throws Exception {
        Feed.signIn(1001);
        Server state = new Server(server.server().state());
        Feed feed = new Feed();
        View post = feed.post("今天的晚霞好看吗");
        View poll = post.findViewById(R.id.post_vote);
        assertEquals(View.VISIBLE, poll.getVisibility());
        // Before a vote the two options show their labels, the third slot is gone and the counts
        // stay hidden.
        assertEquals("好看", text(poll, R.id.vote_result_1));
        assertEquals("一般", text(poll, R.id.vote_result_2));
        assertEquals(View.GONE, poll.findViewById(R.id.vote_item_3).getVisibility());
        assertEquals(View.GONE, poll.findViewById(R.id.vote_percent_1).getVisibility());

        poll.findViewById(R.id.vote_item_1).performClick();
        // The counts show only once the server's answer comes back, so the test polls for them
        // instead of asserting at once.
        ServerRule.waitFor(() -> poll.findViewById(R.id.vote_percent_1).getVisibility() == View.VISIBLE);
        assertEquals("21票", text(poll, R.id.vote_percent_1));
        assertEquals("5票", text(poll, R.id.vote_percent_2));
        assertEquals(View.VISIBLE, poll.findViewById(R.id.vote_bg_1).getVisibility());
        // The server keys voters by mid and stores the chosen option's key, "a" for the first
        // option here.
        assertEquals("a", state.object("post_votes").getAsJsonObject("5001").getAsJsonObject("voters").get("1001").getAsString());
        assertEquals(21, state.object("post_votes").getAsJsonObject("5001").getAsJsonArray("items").get(0).getAsJsonObject().get("count").getAsInt());

        // Voted, the items no longer vote.
        poll.findViewById(R.id.vote_item_2).performClick();
        // Lets any request from the second tap go out before the second option's count is read,
        // which must still be 5.
        Feed.idle();
        assertEquals(5, state.object("post_votes").getAsJsonObject("5001").getAsJsonArray("items").get(1).getAsJsonObject().get("count").getAsInt());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}

/*
 * Opens topic 1 from the feed as member 1005 and checks what its page loads from the server: the
 * header, the posts, and the related topics in the strip and the recommendation. It then follows
 * and unfollows, checking the member's follow_topics in the server state after each click, and
 * opens a related topic from the strip. The tall-screen qualifier gives room for the four posts
 * and the related strip to be laid out as child views at once. Each check that depends on a server
 * answer waits first, since the requests finish after the clicks return.
 */
package cn.galbelor.zyspeed.topic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A post's topic opens the topic: its header (cover, name, members, brief, follow state),
 * its posts and related topics from the server; following and unfollowing change the server's
 * state and the header.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class TopicDetailTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void openFollowUnfollowAndRelated() throws Exception {
        // Member 1005 is the account whose follow list in the server state is checked below.
        TopicDetailActivity detail = Topics.openFromFeed(1005);
        ServerRule.waitFor(() -> "每日一笑".equals(Topics.text(detail, R.id.tvTopicName)));

        assertEquals("每日一笑", Topics.text(detail, R.id.nav_title));
        // A member without a role in the topic gets no management.
        assertEquals(View.GONE, detail.navBar.getOptionText().getVisibility());
        // The member count is joined to its unit, as in the search results.
        assertEquals("1 笑友", Topics.text(detail, R.id.tvMemberCount));
        assertEquals("每天笑一笑，烦恼全忘掉", Topics.text(detail, R.id.tvTopicBrief));
        View follow = detail.findViewById(R.id.ivFollow);
        assertEquals(View.VISIBLE, follow.getVisibility());
        // Not selected means the member does not follow the topic yet.
        assertFalse(follow.isSelected());

        // The topic's posts, newest first.
        RecyclerView posts = (RecyclerView) detail.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Read without a wait: the topic name waited on above is already there, and the check
        // relies on the posts having loaded with it.
        assertEquals(Arrays.asList("今天的晚霞好看吗", "这个冷笑话你听过吗", "一口气看完了这部剧", "今天也是元气满满的一天"),
                Topics.texts(posts, R.id.post_content));

        // The related topics, in the strip and in the recommendation below it.
        RecyclerView related = (RecyclerView) detail.findViewById(R.id.related_topic_folded);
        // Three children: the label first, then the two related topics, each with its own text.
        ServerRule.waitFor(() -> related.getChildCount() == 3);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.related_topic).getVisibility());
        assertEquals("相关话题：", ((TextView) related.getChildAt(0)).getText().toString());
        assertEquals("#萌宠", ((TextView) related.getChildAt(1)).getText().toString());
        assertEquals("#美食", ((TextView) related.getChildAt(2)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.topic_recommended).getVisibility());

        // Follow, then unfollow: the server's state and the button follow.
        follow.performClick();
        // The click only sends the request; the button turns selected once the server has
        // answered.
        ServerRule.waitFor(follow::isSelected);
        // Topic 1 is the opened topic, so its id is what the follow adds to member 1005's list.
        JsonArray followed = server.server().state().member(1005).getAsJsonArray("follow_topics");
        assertTrue(followed.contains(new JsonPrimitive(1)));
        follow.performClick();
        ServerRule.waitFor(() -> !follow.isSelected());
        // Read from the state again rather than from the array held above, so the check follows
        // whatever the state holds now.
        assertFalse(server.server().state().member(1005).getAsJsonArray("follow_topics").contains(new JsonPrimitive(1)));

        // A related topic opens that topic.
        related.getChildAt(1).performClick();
        // Child 1 is the first related topic, since child 0 is the label; the started Intent is
        // run as a new detail screen.
        TopicDetailActivity pets = Topics.start(shadowOf(detail).getNextStartedActivity(), TopicDetailActivity.class);
        ServerRule.waitFor(() -> "萌宠".equals(Topics.text(pets, R.id.tvTopicName)));
        assertEquals("晒出你家的毛孩子", Topics.text(pets, R.id.tvTopicBrief));
    }
}

/*
 * Opens member 1003's profile from the first feed post's author while signed in as 1001. It then
 * checks the header counts, the comment tab and its sort, and the topic tab. The class rule
 * rewrites the shared state so 1003 has exactly two comments and follows topics 1 and 3. Expected
 * post counts come from the same state, so the test does not depend on how many posts the data
 * file holds.
 */
package cn.galbelor.zyspeed.member;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static cn.galbelor.zyspeed.member.Members.idle;
import static cn.galbelor.zyspeed.member.Members.rowTexts;
import static cn.galbelor.zyspeed.member.Members.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A post's author opens the author's profile: its header shows the member and the counts
 * the server holds, the comment tab the member's comments with their posts (newest or most liked
 * first), the topic tab the topics the member follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp")
public class MemberProfileTest {
    /** 大橙 (1003): two comments and two followed topics, whatever the data file holds. */
    @ClassRule
    public static ServerRule server = new ServerRule(state -> {
        // Every existing comment by 1003 is dropped first, so the two added below are the only
        // ones the tab can show.
        JsonArray comments = state.array("comments");
        // Walking backwards keeps indices valid while removing; a forward walk would skip the
        // element after each one removed.
        for (int i = comments.size() - 1; i >= 0; i--) {
            if (comments.get(i).getAsJsonObject().get("mid").getAsLong() == 1003) {
                comments.remove(i);
            }
        }
        // Comment 7101 is newer (larger ct) but has fewer likes (12) than 7102 (40), so
        // newest-first and most-liked-first give opposite orders, which the sort check relies on.
        comments.add(comment(7101, 5002, "这猫一看就是惯犯", 12, 1765000300L));
        comments.add(comment(7102, 5003, "看饿了，求菜谱", 40, 1765000200L));
        JsonArray topics = new JsonArray();
        topics.add(1);
        topics.add(3);
        state.member(1003).add("follow_topics", topics);
    });

    @Test
    public void profileShowsCommentsAndTopics() throws Exception {
        Members.signIn(1001);
        Activity profile = Members.openFirstAuthor(Members.startMain());
        assertTrue(profile instanceof MemberDetailActivity);
        // An empty name means the header has not been filled from the server yet.
        ServerRule.waitFor(() -> text(profile.getWindow().getDecorView(), R.id.member_name).length() > 0);
        View root = profile.getWindow().getDecorView();
        assertEquals("大橙", text(root, R.id.member_name));
        assertEquals("关注 0", text(root, R.id.member_follows));
        assertEquals("粉丝 " + Members.fansOf(server.server().state(), 1003), text(root, R.id.member_fans));

        // The comment tab: the sort header, then the comments, newest first, each over its post.
        ViewPager pager = (ViewPager) profile.findViewById(R.id.member_pager);
        // Page 0 of the pager is the comment tab; list() finds it by position.
        RecyclerView comments = list(pager, 0);
        ServerRule.waitFor(() -> rowTexts(comments, R.id.member_comment_text).size() == 2);
        assertEquals(Arrays.asList("这猫一看就是惯犯", "看饿了，求菜谱"), rowTexts(comments, R.id.member_comment_text));
        assertEquals("原帖：猫主子又把杯子推下去了", rowTexts(comments, R.id.member_comment_post).get(0));
        // The sort header is the list's first child, above the comment rows; its text names the
        // current order.
        TextView sort = (TextView) comments.getChildAt(0);
        assertEquals("最新", sort.getText().toString());

        // Sorting by likes asks the server again.
        sort.performClick();
        ViewGroup sheet = (ViewGroup) profile.findViewById(R.id.sd_edit_sheet);
        ViewGroup items = (ViewGroup) sheet.findViewById(R.id.vgActionContainer);
        // The last action in the sheet picks the likes order; waiting for 7102 (40 likes) to come
        // first shows the server answered in the new order.
        items.getChildAt(items.getChildCount() - 1).performClick();
        ServerRule.waitFor(() -> rowTexts(comments, R.id.member_comment_text).get(0).equals("看饿了，求菜谱"));
        assertEquals("最热", sort.getText().toString());

        // The topic tab: the member's followed topics with their post counts.
        ((TabLayout) profile.findViewById(R.id.member_tabs)).getTabAt(1).select();
        // Selecting the tab moves the pager; idle lays out the new page before list() looks for
        // it.
        idle();
        RecyclerView topics = list(pager, 1);
        ServerRule.waitFor(() -> rowTexts(topics, R.id.topic_card_name).size() == 2);
        assertEquals(Arrays.asList("每日一笑", "美食"), rowTexts(topics, R.id.topic_card_name));
        assertEquals(Arrays.asList(postsOf(1) + " 帖子", postsOf(3) + " 帖子"), rowTexts(topics, R.id.topic_card_posts));
    }

    /**
     * Builds a comment by member 1003 on post pid, with review as its text, likes as its like
     * count and ct as the time the newest order sorts by.
     */
    private static JsonObject comment(long id, long pid, String text, int likes, long ct) {
        JsonObject comment = new JsonObject();
        comment.addProperty("id", id);
        comment.addProperty("pid", pid);
        comment.addProperty("mid", 1003);
        comment.addProperty("review", text);
        comment.addProperty("likes", likes);
        comment.addProperty("ct", ct);
        return comment;
    }

    /** How many posts of the topic the server holds. */
    private static int postsOf(long topicId) {
        // Posts without a topic_id are skipped; the total is compared with each topic card's post
        // label.
        int count = 0;
        for (JsonElement post : server.server().state().array("posts")) {
            JsonElement topic = post.getAsJsonObject().get("topic_id");
            if (topic != null && topic.getAsLong() == topicId) {
                count++;
            }
        }
        return count;
    }

    /** The list of the pager's page at that index. */
    private static RecyclerView list(ViewPager pager, int index) throws Exception {
        // Waits until the pager has at least index + 1 children, then finds the page by its left
        // edge, index times the pager width, without relying on child order.
        ServerRule.waitFor(() -> pager.getChildCount() > index);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // For example, with a 360 px wide pager, page 1 is the child whose left edge is at
            // 360; no match fails with an AssertionError.
            if (page.getLeft() == index * pager.getWidth()) {
                return (RecyclerView) page.findViewById(R.id.id_stickynavlayout_innerscrollview);
            }
        }
        throw new AssertionError("no page " + index);
    }
}

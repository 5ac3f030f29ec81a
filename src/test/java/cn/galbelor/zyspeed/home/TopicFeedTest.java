/*
 * Signs in as member 1001 and walks the topics tab, the followed members' tab and the index feed,
 * where a follow button toggles the server's follows list both ways. The second test signs in as
 * 1005, who follows no topic, and opens a recommended topic. It then changes the server state and
 * pulls, so the followed topics appear as a row of cells. assertOpened checks the launched topic
 * page's intent each time.
 */
package cn.galbelor.zyspeed.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.AccountManager;
import unnamed.FeedAdapter;
import unnamed.FeedItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The followed-topics feed shows its header, the member's followed topics and their
 * posts; the followed members' feed shows their posts; following a post's author from its
 * header changes the server's follow state and the button; a recommended or followed topic
 * opens its page.
 */
@RunWith(RobolectricTestRunner.class)
// A tall screen, so that several posts are laid out at once.
@Config(qualifiers = "w360dp-h1500dp")
public class TopicFeedTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void followedTopicsAndFollowingFromPostHeader() throws Exception {
        // Chained into one commit so the account and the age flag are both stored before the home
        // screen starts.
        AccountManager.getPreferences().edit().putLong("account_mid", 1001).putInt("account_gender", 2)
                .putBoolean("ageselected", true).commit();
        Home home = new Home();

        // The followed-topics tab: header, the followed topics in one row, then their posts.
        home.tab(3).performClick();
        Home.idle();
        RecyclerView topics = home.currentList();
        FeedAdapter adapter = (FeedAdapter) topics.getAdapter();
        // More than two items means posts have arrived after the header and the topic row.
        ServerRule.waitFor(() -> adapter.getItemCount() > 2);
        List<FeedItem> items = adapter.getItems();
        assertEquals(R.layout.item_topic_feed_header, items.get(0).viewType);
        assertEquals(R.layout.view_item_topic_item_attention_v2, items.get(1).viewType);
        // The attention row carries both followed topics, in order, in a single item.
        assertEquals(Arrays.asList("每日一笑", "萌宠"), Arrays.asList(items.get(1).topics.get(0).topicName, items.get(1).topics.get(1).topicName));
        List<String> posts = new ArrayList<>();
        // Every item after the first two must be a post; any other view type fails inside the
        // loop.
        for (FeedItem item : items.subList(2, items.size())) {
            assertEquals(R.layout.item_topic_feed_post, item.viewType);
            posts.add(((PostDataBean) item.post).postContent);
        }
        assertEquals(Arrays.asList("今天的晚霞好看吗", "猫主子又把杯子推下去了", "这个冷笑话你听过吗", "狗子学会了握手",
                "养了三年的多肉开花了", "一口气看完了这部剧", "楼下的橘猫又胖了", "今天也是元气满满的一天"), posts);
        View header = topics.getChildAt(0);
        assertEquals("关注的话题", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals("你关注的人有更新了", ((TextView) header.findViewById(R.id.feed)).getText().toString());
        // The inner row is its own RecyclerView, and its cell 1 is the second topic.
        RecyclerView row = (RecyclerView) topics.getChildAt(1).findViewById(R.id.recycler_view);
        assertEquals("萌宠", ((TextView) row.getChildAt(1).findViewById(R.id.topic_title_tv)).getText().toString());

        // The followed members' tab: the posts of the member followed (大橙).
        home.tab(0).performClick();
        Home.idle();
        RecyclerView followed = home.currentList();
        // Four adapter items, with the followed member's post first among the laid-out rows.
        ServerRule.waitFor(() -> followed.getAdapter().getItemCount() == 4);
        assertEquals("今天的晚霞好看吗", Home.postTexts(followed).get(0));

        // Following the author of a recommended post, then unfollowing.
        home.tab(1).performClick();
        Home.idle();
        RecyclerView index = home.currentList();
        ServerRule.waitFor(() -> Home.feedTexts(index).size() == 10);
        // The second row's follow button; the follows check below expects it to follow member
        // 1004.
        View follow = index.getChildAt(1).findViewById(R.id.ivFollow);
        assertFalse(follow.isSelected());
        follow.performClick();
        // Waiting on the selected state orders the server check after the follow has been applied.
        ServerRule.waitFor(follow::isSelected);
        // follows is a JSON array of member ids, so contains compares against a JSON number.
        assertTrue(server.server().state().member(1001).getAsJsonArray("follows").contains(new JsonPrimitive(1004)));
        follow.performClick();
        ServerRule.waitFor(() -> !follow.isSelected());
        assertFalse(server.server().state().member(1001).getAsJsonArray("follows").contains(new JsonPrimitive(1004)));
    }

    @Test
    public void recommendedAndFollowedTopicsOpenTheirPage() throws Exception {
        // 1005 follows no topic: the tab recommends them, one row each after the header.
        AccountManager.getPreferences().edit().putLong("account_mid", 1005).putBoolean("ageselected", true).commit();
        Home home = new Home();
        home.tab(3).performClick();
        Home.idle();
        RecyclerView topics = home.currentList();
        // Waits for at least four laid-out rows so that the row at index 3 exists to be clicked.
        ServerRule.waitFor(() -> topics.getChildCount() > 3);
        assertEquals(R.layout.item_topic_feed_rec, ((FeedAdapter) topics.getAdapter()).getItems().get(3).viewType);
        topics.getChildAt(3).performClick();
        assertOpened(3);

        // Following two topics meanwhile, elsewhere: after a pull they are cells in one row.
        JsonArray followed = new JsonArray();
        followed.add(1);
        followed.add(2);
        // Written straight into member 1005's server record, so only a new request can show it to
        // the app.
        server.server().state().member(1005).add("follow_topics", followed);
        Home.pull(home.currentPage().findViewById(R.id.refresh_layout));
        // Waits until item 1 has become the attention row carrying the followed topics.
        ServerRule.waitFor(() -> ((FeedAdapter) topics.getAdapter()).getItems().get(1).viewType == R.layout.view_item_topic_item_attention_v2);
        // Idles again so the inner row's cells are laid out before one is clicked.
        Home.idle();
        RecyclerView row = (RecyclerView) topics.getChildAt(1).findViewById(R.id.recycler_view);
        // Cell 1 of the row opens topic 2, the second id added above.
        row.getChildAt(1).performClick();
        assertOpened(2);
    }

    private static void assertOpened(long topicId) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // launch. A missing topic id falls back to 0, which fails the comparison.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(topicId, intent.getLongExtra("topic_id", 0));
        assertEquals("index-topic", intent.getStringExtra("from"));
    }
}

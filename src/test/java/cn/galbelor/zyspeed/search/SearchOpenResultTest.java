/*
 * Taps rows in each search tab and checks the Intent each tap starts: target screen and extras.
 * The helper next pops the latest started Intent from the activity's shadow, so every check reads
 * the Intent of the tap just before it. The test also runs through the history: after a topic is
 * opened, pause and resume stand for coming back, and an empty keyword lists that topic. Opened
 * from the history row it is marked "search_history" rather than "search". A user opened from the
 * users tab shows up the same way in that tab's history.
 */
package cn.galbelor.zyspeed.search;

import android.content.Intent;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.member.MemberDetailActivity;
import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.ui.topic.topicsquare.TopicSquareActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping a result opens its screen: a topic (from the results or the history), a user, a
 * post; the hot-search row opens the topic square.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchOpenResultTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void resultsOpenTheirScreens() throws Exception {
        Search search = new Search();
        ServerRule.waitFor(() -> search.list(Search.TOPICS).getAdapter().getItemCount() == 1);
        // The hot-search header row's topic-square view opens the topic square.
        search.list(Search.TOPICS).getChildAt(0).findViewById(R.id.topic_square_in_search).performClick();
        assertEquals(TopicSquareActivity.class.getName(), next(search).getComponent().getClassName());

        search.type("美");
        ServerRule.waitFor(() -> !Search.texts(search.list(Search.TOPICS), R.id.title).isEmpty());
        Search.row(search.list(Search.TOPICS), R.id.title, "美食").performClick();
        Intent topic = next(search);
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        // The "from" extra tells a topic opened from live results apart from one opened from the
        // history below.
        assertEquals("search", topic.getStringExtra("from"));

        // The topic is in the history now; opened from there, it says so.
        search.controller.pause().resume();
        search.type("");
        // Three rows with one history entry: header, the topic opened above, and the clear row.
        ServerRule.waitFor(() -> search.list(Search.TOPICS).getAdapter().getItemCount() == 3);
        // The same title as before, but this row is the history entry, so the extra changes.
        Search.row(search.list(Search.TOPICS), R.id.title, "美食").performClick();
        topic = next(search);
        assertEquals(TopicDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("search_history", topic.getStringExtra("from"));

        search.showTab(Search.USERS);
        search.type("青");
        ServerRule.waitFor(() -> !Search.texts(search.list(Search.USERS), R.id.tv_name).isEmpty());
        Search.row(search.list(Search.USERS), R.id.tv_name, "青木").performClick();
        Intent member = next(search);
        assertEquals(MemberDetailActivity.class.getName(), member.getComponent().getClassName());
        // getLongExtra falls back to 0, so a missing "mid" extra fails as 0 rather than throwing.
        assertEquals(1005, member.getLongExtra("mid", 0));
        // The user opened is in the tab's history for an empty keyword.
        search.type("");
        // The empty keyword in the users tab lists only the user opened just before.
        ServerRule.waitFor(() -> Search.texts(search.list(Search.USERS), R.id.tv_name).equals(Collections.singletonList("青木")));

        search.showTab(Search.POSTS);
        search.type("晚霞");
        ServerRule.waitFor(() -> !Search.texts(search.list(Search.POSTS), R.id.post_content).isEmpty());
        Search.row(search.list(Search.POSTS), R.id.post_content, "今天的晚霞好看吗").performClick();
        Intent post = next(search);
        assertEquals(PostDetailActivity.class.getName(), post.getComponent().getClassName());
        // The post travels as a Parcelable PostDataBean; its _id is checked after the round trip.
        assertEquals(5001, ((PostDataBean) post.getParcelableExtra("post"))._id);
    }

    /**
     * getNextStartedActivity takes the Intent off the shadow's queue, so a second call reads the
     * next one. It returns null when nothing was started, and the caller then fails on
     * getComponent.
     */
    private static Intent next(Search search) {
        return shadowOf(search.activity).getNextStartedActivity();
    }
}

/*
 * Types keywords into the search box and checks each tab's list against the server's data. The
 * keyword is kept when the tab changes, so the test can switch tabs and wait for that tab's
 * results without typing again. A keyword with no matches empties the post list and shows a toast.
 * Clearing the box through its clear button empties the post tab and brings the topic tab back to
 * its single header row. Every check after a change first waits on a condition, because results
 * arrive from the server after the call returns.
 */
package cn.galbelor.zyspeed.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * A keyword typed in the search box shows the server's matching topics, posts and users in
 * their tabs; an empty keyword shows the topic tab's hot searches and history and clears the post
 * tab.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchKeywordTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void keywordSearchesEachTab() throws Exception {
        Search search = new Search();

        // Empty keyword: the topic tab starts with its header row (topic square, hot searches).
        ServerRule.waitFor(() -> search.list(Search.TOPICS).getAdapter().getItemCount() == 1);
        RecyclerView topics = search.list(Search.TOPICS);
        // The header row is recognized by its topic-square view, not only by the count of 1.
        assertNotNull(topics.getChildAt(0).findViewById(R.id.topic_square_in_search));

        search.type("笑");
        ServerRule.waitFor(() -> !Search.texts(search.list(Search.TOPICS), R.id.title).isEmpty());
        assertEquals(Collections.singletonList("每日一笑"), Search.texts(search.list(Search.TOPICS), R.id.title));
        // The follower text joins the count and its unit, so one topic with one follower reads as
        // "1 笑友".
        assertEquals(Collections.singletonList("1 笑友"), Search.texts(search.list(Search.TOPICS), R.id.follower));
        // The clear button shows once the box holds text.
        assertEquals(View.VISIBLE, search.activity.findViewById(R.id.search_input_clear).getVisibility());

        // No typing here: the keyword from the topic tab carries over, and the post tab searches
        // it when shown.
        search.showTab(Search.POSTS);
        ServerRule.waitFor(() -> !Search.texts(search.list(Search.POSTS), R.id.post_content).isEmpty());
        assertEquals(Collections.singletonList("这个冷笑话你听过吗"), Search.texts(search.list(Search.POSTS), R.id.post_content));

        // A keyword no post holds: the list empties and the tab says so.
        search.type("木");
        // The wait is on the empty count; the toast is read only after that, so it is the one
        // shown for this search.
        ServerRule.waitFor(() -> search.list(Search.POSTS).getAdapter().getItemCount() == 0);
        assertEquals("没有找到相关贴子~", ShadowToast.getTextOfLatestToast());

        // The users for the current keyword, in the order the server returns them.
        search.showTab(Search.USERS);
        ServerRule.waitFor(() -> !Search.texts(search.list(Search.USERS), R.id.tv_name).isEmpty());
        assertEquals(Arrays.asList("阿木", "青木"), Search.texts(search.list(Search.USERS), R.id.tv_name));

        // Clearing the box: the post tab is emptied, the topic tab is back to its header row.
        search.showTab(Search.POSTS);
        // A new search puts one post back in the tab, so the emptying done by the clear button can
        // be seen.
        search.type("笑");
        ServerRule.waitFor(() -> search.list(Search.POSTS).getAdapter().getItemCount() == 1);
        search.activity.findViewById(R.id.search_input_clear).performClick();
        // Lets the work started by the clear button run before the box and the list are read.
        Search.idle();
        assertEquals("", search.input().getText().toString());
        assertEquals(0, search.list(Search.POSTS).getAdapter().getItemCount());
        search.showTab(Search.TOPICS);
        // Waiting on the header view, not on a count of 1, matters here: the topic tab last held
        // the single result for "笑", which also counts 1.
        ServerRule.waitFor(() -> search.list(Search.TOPICS).getChildAt(0).findViewById(R.id.topic_square_in_search) != null);
        assertEquals(1, search.list(Search.TOPICS).getAdapter().getItemCount());
    }
}

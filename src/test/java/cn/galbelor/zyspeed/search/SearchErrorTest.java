/*
 * Runs one search scenario against a class-wide server that it stops partway, so every request
 * after the stop fails. A topic is put in the search history first and a keyword search succeeds
 * while the server is up. Each later step then checks that a failed search shows the network-error
 * toast and keeps what was already on screen: the earlier results, or the history for the empty
 * keyword. ShadowToast.reset before each step keeps the next wait from matching the toast of the
 * step before.
 */
package cn.galbelor.zyspeed.search;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import unnamed.SearchHistoryManager;

import static org.junit.Assert.assertEquals;

/**
 * The searches with the server out of reach: a search tells of the network error and leaves the
 * tab as it was; the empty keyword's history still shows without the hot searches.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchErrorTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void searchesWithoutServer() throws Exception {
        TopicInfoBean recorded = new TopicInfoBean();
        recorded.topicID = 3;
        recorded.topicName = "美食";
        // Recorded before the screen opens, so the empty keyword later has one history topic to
        // show even though the hot searches cannot load.
        SearchHistoryManager.getInstance().addTopic(recorded);
        Search search = new Search();
        search.type("萌");
        ServerRule.waitFor(() -> Search.texts(search.list(Search.TOPICS), R.id.title).equals(Collections.singletonList("萌宠")));
        // Stopped only after the first results arrived, so the failed search below can be checked
        // against a known list.
        server.stop();

        search.type("笑");
        ServerRule.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Collections.singletonList("萌宠"), Search.texts(search.list(Search.TOPICS), R.id.title));

        ShadowToast.reset();
        search.type("");
        ServerRule.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // The count of 3 matches the history layout seen in SearchHistoryTest (header, history
        // topic, clear row); only one of those rows carries a title.
        assertEquals(3, search.list(Search.TOPICS).getAdapter().getItemCount());
        assertEquals(Collections.singletonList("美食"), Search.texts(search.list(Search.TOPICS), R.id.title));

        ShadowToast.reset();
        search.showTab(Search.USERS);
        search.type("木");
        ServerRule.waitFor(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // The user tab never got results before the stop, so the failed search leaves it empty.
        assertEquals(0, search.list(Search.USERS).getAdapter().getItemCount());
    }
}

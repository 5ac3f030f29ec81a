/*
 * Walks the topic history through the search screen: record, show, clear. Opening a result through
 * a click records the topic in SearchHistoryManager. The screen is paused and resumed to stand for
 * coming back, and an empty keyword then shows the history under its heading. Clearing goes
 * through a confirmation dialog and empties both the list and the manager.
 */
package cn.galbelor.zyspeed.search;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import unnamed.SearchHistoryManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A topic opened from the results is recorded; with an empty keyword the topic tab lists
 * it under the history heading; clearing the history (after the confirmation) empties it.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void openedTopicIsRecordedShownAndCleared() throws Exception {
        Search search = new Search();
        // With an empty keyword and no history, the topic tab has only its header row.
        ServerRule.waitFor(() -> search.list(Search.TOPICS).getAdapter().getItemCount() == 1);
        // The history heading sits inside the header row and is hidden while there is no history.
        assertEquals(View.GONE, search.list(Search.TOPICS).getChildAt(0).findViewById(R.id.head_history_topic).getVisibility());

        search.type("萌");
        ServerRule.waitFor(() -> !Search.texts(search.list(Search.TOPICS), R.id.title).isEmpty());
        Search.row(search.list(Search.TOPICS), R.id.title, "萌宠").performClick();
        Intent opened = shadowOf(search.activity).getNextStartedActivity();
        assertEquals(TopicDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The manager's first history entry is the topic just opened; the test expects 2 as the id
        // the server gives that topic.
        assertEquals(2, SearchHistoryManager.getInstance().getTopicHistory().get(0).topicID);

        // Back from the topic, the box emptied: the history shows the topic.
        search.controller.pause().resume();
        search.type("");
        // Three rows: the header with its history heading, the one history topic, and the row
        // holding the clear button at index 2.
        ServerRule.waitFor(() -> search.list(Search.TOPICS).getAdapter().getItemCount() == 3);
        RecyclerView topics = search.list(Search.TOPICS);
        assertEquals(View.VISIBLE, topics.getChildAt(0).findViewById(R.id.head_history_topic).getVisibility());
        assertEquals(Collections.singletonList("萌宠"), Search.texts(topics, R.id.title));

        // The clear button only opens the confirmation; Search.idle lets the dialog appear before
        // its confirm button is looked up through the activity.
        topics.getChildAt(2).findViewById(R.id.clear).performClick();
        Search.idle();
        search.activity.findViewById(R.id.tvConfirm).performClick();
        ServerRule.waitFor(() -> search.list(Search.TOPICS).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, search.list(Search.TOPICS).getChildAt(0).findViewById(R.id.head_history_topic).getVisibility());
        // The history is checked in the manager as well as on screen, so a list that only hides
        // rows would fail here.
        assertTrue(SearchHistoryManager.getInstance().getTopicHistory().isEmpty());
    }
}

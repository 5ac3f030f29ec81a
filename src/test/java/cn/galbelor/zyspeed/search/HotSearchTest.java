/*
 * Checks the hot-search cloud on the search screen's topic tab against the server's hot_searches
 * list. It then taps the second word and checks that the input takes it, that the topic results
 * show only that word, and that the server's count for it reads 33.
 */
package cn.galbelor.zyspeed.search;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;

import com.google.gson.JsonElement;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The server's hot searches show as the topic tab's tag cloud, most searched first;
 * tapping one puts it in the search box and searches it, which the server counts.
 */
@RunWith(RobolectricTestRunner.class)
public class HotSearchTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void hotSearchesShowAndSearchWhenTapped() throws Exception {
        Search search = new Search();
        // The topic tab first holds a single row, the tag cloud.
        ServerRule.waitFor(() -> search.list(Search.TOPICS).getAdapter().getItemCount() == 1);
        ViewGroup cloud = (ViewGroup) search.list(Search.TOPICS).getChildAt(0).findViewById(R.id.topic_hot_search);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < cloud.getChildCount(); i++) {
            words.add(((TextView) cloud.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("萌宠", "美食", "晚霞"), words);

        // Taps the second of the three tags.
        cloud.getChildAt(1).performClick();
        Search.idle();
        assertEquals("美食", search.input().getText().toString());
        ServerRule.waitFor(() -> !Search.texts(search.list(Search.TOPICS), R.id.title).isEmpty());
        assertEquals(Collections.singletonList("美食"), Search.texts(search.list(Search.TOPICS), R.id.title));
        assertEquals(33, count("美食"));
    }

    /**
     * Reads a word's count from the server state under its monitor; returns 0 if the word is
     * absent.
     */
    private static int count(String word) {
        synchronized (server.server().state()) {
            for (JsonElement element : server.server().state().array("hot_searches")) {
                if (element.getAsJsonObject().get("word").getAsString().equals(word)) {
                    return element.getAsJsonObject().get("count").getAsInt();
                }
            }
        }
        return 0;
    }
}

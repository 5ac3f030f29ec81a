/*
 * Reports topic picker events to EventTracker with a parameter map. A search sends the keyword
 * using the application context. A click sends the topic id and row position using the caller's
 * context.
 */
package unnamed;

import android.content.Context;

import com.izuiyou.common.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The topic picker's events: a keyword searched, a topic chosen.
 */
public class TopicTracker {

    public void trackSearch(String keyword) {
        Map<String, Object> params = new HashMap<>();
        params.put("keyword", keyword);
        EventTracker.trackContextEvent(BaseApplication.getAppContext(), "search", "topic", "select", params);
    }

    /** from: where the list is shown; position: the row's index in it. */
    public void trackTopicClick(Context context, String from, long topicId, String action, int position) {
        Map<String, Object> params = new HashMap<>();
        params.put("tid", topicId);
        params.put("pos", position);
        // Same argument order as trackSearch: the action, then "topic", then the place the list is
        // shown.
        EventTracker.trackContextEvent(context, action, "topic", from, params);
    }
}

/*
 * One shared map from category id to that category's loaded topics. save replaces a category's
 * entry, getTopicListBy reads it, and clear empties the map; nothing here clears it on its own.
 */
package cn.galbelor.zyspeed.background.topic;

import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The topic lists the topic picker has loaded, by category, for as long as the picker is open.
 */
public class SelectTopicCacheInActivityCycle {
    private static final SelectTopicCacheInActivityCycle instance = new SelectTopicCacheInActivityCycle();

    /** A category's loaded topics, whether more follow and the offset of the next page. */
    public static class TopicCacheData {
        public ArrayList<TopicInfoBean> topics;
        public boolean more;
        public long offset;
    }

    private final Map<Long, TopicCacheData> cache = new HashMap<>();

    public static SelectTopicCacheInActivityCycle getInstance() {
        return instance;
    }

    public void save(long cid, ArrayList<TopicInfoBean> topics, boolean more, long offset) {
        TopicCacheData data = new TopicCacheData();
        // The list is stored as given, not copied, so later changes by the caller show in the
        // cache.
        data.topics = topics;
        data.more = more;
        data.offset = offset;
        cache.put(cid, data);
    }

    /** The category's cached topics, or null. */
    public TopicCacheData getTopicListBy(long cid) {
        return cache.get(cid);
    }

    public void clear() {
        cache.clear();
    }
}

/*
 * Process-wide map from topic id to follow state, reached through getInstance. setFollowed posts a
 * FollowRequest on the default EventBus only when a topic goes from not followed or unknown to
 * followed, then stores the value. acquire and release count users, and a release that finds
 * exactly one user clears the map.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TopicFollowCache {
    private Map<Long, Boolean> followMap = new HashMap<>();

    private int refCount = 0;

    private static TopicFollowCache instance = new TopicFollowCache();

    /**
     * Private, so getInstance is the only way to obtain the cache.
     */
    private TopicFollowCache() {
    }

    public static TopicFollowCache getInstance() {
        if (null == instance) {
            synchronized (TopicFollowCache.class) {
                instance = new TopicFollowCache();
            }
        }
        return instance;
    }

    public void setFollowed(Long topicId, boolean followed) {
        if (!isFollowed(topicId) && followed) {
            EventBus.getDefault().post(new FollowRequest(topicId));
        }
        followMap.put(topicId, followed);
    }

    public boolean isFollowed(Long topicId) {
        if (followMap.containsKey(topicId)) {
            return followMap.get(topicId);
        }
        // Unknown topics read as not followed.
        return false;
    }

    public void acquire() {
        refCount++;
    }

    public void release() {
        if (refCount == 1) {
            followMap.clear();
        }
        refCount--;
    }

    public class FollowRequest {
        private long topicId;

        public FollowRequest(long topicId) {
            this.topicId = topicId;
        }

        public long getTopicId() {
            return topicId;
        }
    }
}

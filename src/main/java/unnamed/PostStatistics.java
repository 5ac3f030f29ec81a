/*
 * Keeps post ids in a static set for the life of the process. Nothing removes them, and a null
 * post is ignored.
 */
package unnamed;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers which posts were viewed in this session.
 */
public class PostStatistics {
    private static final Set<Long> viewed = new HashSet<>();

    public static void record(PostDataBean post) {
        if (post != null) {
            viewed.add(post._id);
        }
    }

    public static boolean isViewed(long postId) {
        return viewed.contains(postId);
    }
}

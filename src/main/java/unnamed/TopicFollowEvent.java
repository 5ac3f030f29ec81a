/*
 * An immutable pair of the change and the topic it concerns. type holds UNFOLLOW or FOLLOW, and
 * subscribers compare it against these two constants.
 */
package unnamed;

import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

/**
 * Posted on the event bus when the member follows or unfollows a topic from a list.
 */
public class TopicFollowEvent {
    /** The topic was unfollowed. */
    public static final int UNFOLLOW = 1;
    /** The topic was followed. */
    public static final int FOLLOW = 2;

    public final int type;
    public final TopicInfoBean topic;

    public TopicFollowEvent(int type, TopicInfoBean topic) {
        this.type = type;
        this.topic = topic;
    }
}

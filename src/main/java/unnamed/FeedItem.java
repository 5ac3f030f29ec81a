/*
 * One class serves every row of the feed. Each row type fills only its own fields and leaves the
 * rest null or zero, so readers must check viewType before using a field.
 */
package unnamed;

import cn.galbelor.zyspeed.json.topic.FeedTopicList;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.home.zuiyou.topic.entity.FeedMember;

import java.util.List;

/**
 * A row of the followed-topics feed; viewType is the layout of its row and says which of the
 * fields it uses.
 */
public class FeedItem {
    public int viewType;

    /** Header: the members shown, the hint status and whether topics are followed. */
    public List<FeedMember> members;
    public int status;
    public boolean hasTopics;

    /** Grouped followed topics, and whether more follow. */
    public List<TopicInfoBean> topics;
    public boolean more;

    /** One followed or recommended topic. */
    public TopicInfoBean topic;
    public FeedTopicList recommend;

    /** A post of a followed topic. */
    public PostVisitable post;

    /**
     * Returns this same object, not a copy.
     */
    public FeedItem getFeedItem() {
        return this;
    }
}

/*
 * Holds what the followed-topics header binds: a status code, a followed flag and the member list.
 * All three fields are public and mutable.
 */
package unnamed;

import cn.galbelor.zyspeed.ui.home.zuiyou.topic.entity.FeedMember;

import java.util.List;

/**
 * What the followed-topics feed's header shows.
 */
public class TopicDataSummary {
    public int status;
    public boolean followed;
    public List<FeedMember> members;

    public TopicDataSummary(int status, boolean followed, List<FeedMember> members) {
        this.status = status;
        this.followed = followed;
        this.members = members;
    }
}

/*
 * Gson shape of the topic feed's response, filled from the JSON by key name and read by the feed's
 * rows. The same shape is what gets written to disk as the feed's cache.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.topic.entity;

import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The topic feed's answer: the followed topics (or, with none, recommended ones), the header's
 * members and status. Kept on disk as the feed's cache.
 */
public class TopicFeedResult {

    @SerializedName("list")
    public List<TopicInfoBean> list;

    @SerializedName("rec_list")
    public List<TopicInfoBean> rec_list;

    @SerializedName("members")
    public List<FeedMember> members;

    /** The header's hint: 1 followed members have news, 2 nothing, 3 find more members. */
    @SerializedName("status")
    public int status;

    /**
     * Read straight from the "more" key; nothing here gives the value any meaning.
     */
    @SerializedName("more")
    public int more;
}

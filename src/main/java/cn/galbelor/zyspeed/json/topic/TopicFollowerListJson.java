/*
 * Gson bean for a page of a topic's members. It doesn't implement ListResult, so callers read
 * offset and hasMore themselves; hasMore is an int flag, not a boolean.
 */
package cn.galbelor.zyspeed.json.topic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of a topic's members. The first page (offset 0) also carries the members in roles:
 * the masters and admins, the escorts and the contributors.
 */
public class TopicFollowerListJson {

    @SerializedName("list")
    public List<TopicMemberInfoBean> followerList;

    /** The offset of the next page. */
    @SerializedName("offset")
    public int offset;

    /** 1 when another page follows. */
    @SerializedName("more")
    public int hasMore;

    /**
     * Each of the role lists is null when its key is absent.
     */
    @SerializedName("admins")
    public List<TopicMemberInfoBean> admins;

    @SerializedName("escorts")
    public List<TopicMemberInfoBean> escorts;

    @SerializedName("contributors")
    public List<TopicMemberInfoBean> contributors;
}

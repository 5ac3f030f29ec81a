/*
 * Gson bean holding one list of TopicMemberInfoBean with no paging fields; it is null when the key
 * is absent.
 */
package cn.galbelor.zyspeed.json.topic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The applications to join a topic's escort team or its admins, newest first.
 */
public class TopicApplyListJson {

    @SerializedName("list")
    public List<TopicMemberInfoBean> list;
}

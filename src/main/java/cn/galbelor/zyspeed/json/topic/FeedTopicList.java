/*
 * Gson bean for a row of topics in a feed; localPostType always returns 11, whatever the JSON
 * holds.
 */
package cn.galbelor.zyspeed.json.topic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import unnamed.PostVisitable;

/**
 * A row of topics inside a feed (local type 11).
 */
public class FeedTopicList implements PostVisitable {

    @SerializedName("list")
    public List<TopicInfoBean> list;

    @Override
    public int localPostType() {
        return 11;
    }
}

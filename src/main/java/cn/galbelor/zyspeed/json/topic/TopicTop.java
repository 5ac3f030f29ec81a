package cn.galbelor.zyspeed.json.topic;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to pinning a topic in the member's followed topics.
 */
public class TopicTop {

    /** When the topic was pinned (seconds). */
    @SerializedName("top_time")
    public long top_time;
}

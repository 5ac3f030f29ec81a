/*
 * Gson bean with a single flag, read from the forbidden key; it is false when the key is absent.
 */
package cn.galbelor.zyspeed.json.topic;

import com.google.gson.annotations.SerializedName;

/**
 * Whether the member is forbidden to post in a topic.
 */
public class QueryFobiddenJson {
    @SerializedName("forbidden")
    public boolean isFobidden;
}

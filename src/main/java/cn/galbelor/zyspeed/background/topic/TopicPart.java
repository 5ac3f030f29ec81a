/*
 * A Gson record from the keys id and desc; TopicDetail and TopicPartManager hand lists of these to
 * their listeners.
 */
package cn.galbelor.zyspeed.background.topic;

import com.google.gson.annotations.SerializedName;

/**
 * A part (section) of a topic that posts can be filed under.
 */
public class TopicPart {

    @SerializedName("id")
    public int id;

    /**
     * The name shown for the part.
     */
    @SerializedName("desc")
    public String desc;
}

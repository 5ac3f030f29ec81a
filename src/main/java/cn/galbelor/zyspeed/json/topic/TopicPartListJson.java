/*
 * Holds a topic's parts as Gson reads them. parts starts as an empty list, so a reply without a
 * list key leaves it empty rather than null.
 */
package cn.galbelor.zyspeed.json.topic;

import cn.galbelor.zyspeed.background.topic.TopicPart;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The parts of one topic, in the order the server lists them.
 */
public class TopicPartListJson {

    @SerializedName("list")
    public ArrayList<TopicPart> parts = new ArrayList<>();
}

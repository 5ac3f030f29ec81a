/*
 * Gson target holding only a topic kind's name, read from the type_name key. Any other key of the
 * reply is ignored.
 */
package cn.galbelor.zyspeed.json.topic;

import com.google.gson.annotations.SerializedName;

/**
 * The kind of a topic, whose name the report dialog offers as a reason.
 */
public class TopicTypeJson {

    @SerializedName("type_name")
    public String typeName;
}

/*
 * Gson data holder for one member in the topic feed's header, filled from the feed's JSON by the
 * serialized key names.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.topic.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A member shown in the topic feed's header: id and avatar.
 */
public class FeedMember implements Serializable {

    @SerializedName("id")
    public long mid;

    @SerializedName("avatar")
    public long avatar;
}

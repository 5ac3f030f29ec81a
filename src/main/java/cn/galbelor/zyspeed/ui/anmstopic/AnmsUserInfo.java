/*
 * Gson target for an anonymous identity. The id comes from the xid key rather than id, and
 * avatarID holds the avatar as a long.
 */
package cn.galbelor.zyspeed.ui.anmstopic;

import com.google.gson.annotations.SerializedName;

/**
 * An anonymous identity in a post: its id, name, gender and avatar.
 */
public class AnmsUserInfo {

    @SerializedName("xid")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("gender")
    public int gender;

    @SerializedName("avatar")
    public long avatarID;
}

package cn.galbelor.zyspeed.networking.data;

import com.google.gson.annotations.SerializedName;

/**
 * A member as the server describes one in lists and post headers.
 */
public class MemberInfo {

    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String nickName;

    /** The avatar image id; 0 for none. */
    @SerializedName("avatar")
    public long avatarId;

    /** 1 male, 2 female, 0 unknown. */
    @SerializedName("gender")
    public int gender;

    /** 1 for an official account. */
    @SerializedName("official")
    public int official;

    /** Whether the current member follows this one: above 0 when followed. */
    @SerializedName("atted")
    public int followStatus;

    /** The member's signature line; may be empty. */
    @SerializedName("sign")
    public String userSign;

    public long getId() {
        return id;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }
}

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

    /** Whether the current member follows this one: above 0 when followed, 2 when mutual. */
    @SerializedName("atted")
    public int followStatus;

    /** The member's signature line; may be empty. */
    @SerializedName("sign")
    public String userSign;

    /** How many members this one follows; set in a member's details. */
    @SerializedName("follow_count")
    public int followCount;

    /** How many members follow this one; set in a member's details. */
    @SerializedName("fans_count")
    public int fansCount;

    /** False for a visitor without an account, who has no profile. */
    @SerializedName("registered")
    public boolean isRegister;

    /** In a list of those who liked something: how many times this member liked it. */
    @SerializedName("liken")
    public int liken;

    /** In a member's followers: one who started following since the member last looked. */
    @SerializedName("new_fan")
    public boolean isNewFan;

    public long getId() {
        return id;
    }

    /** Followed by the current member: 1, or 2 when both follow each other. */
    public boolean isFollowed() {
        return followStatus > 0;
    }

    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }
}

/*
 * Gson fills these fields from the server's member objects, and Parcelable carries them between
 * screens. The parcel constructor reads in exactly the order writeToParcel writes, with booleans
 * as ints. TopicMemberInfoBean appends its own fields after these, so this order is also the start
 * of its parcel. followStatus is shared by isFollowed and setFollowStatus: one writes it and the
 * other reads it.
 */
package cn.galbelor.zyspeed.networking.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A member as the server describes one in lists and post headers. Parcelable so screens can hand
 * lists of members to each other in intents.
 */
public class MemberInfo implements Parcelable {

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

    /** The member's role in a topic's member lists: 4 master, 2 admin, 8 escort leader, 1 escort. */
    @SerializedName("topic_role")
    public int topicRole;

    /** What the member contributed to a topic, shown under a contributor. */
    @SerializedName("contribute_desc")
    public String contributeDesc;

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

    public MemberInfo() {
    }

    protected MemberInfo(Parcel in) {
        // The order must match writeToParcel field for field. A subclass's parcel constructor
        // calls this one first and then reads its own fields, so a field inserted here shifts the
        // subclass fields too.
        id = in.readLong();
        nickName = in.readString();
        avatarId = in.readLong();
        gender = in.readInt();
        official = in.readInt();
        followStatus = in.readInt();
        topicRole = in.readInt();
        contributeDesc = in.readString();
        userSign = in.readString();
        followCount = in.readInt();
        fansCount = in.readInt();
        // 1 means true. Any other int read back, including 0, gives false.
        isRegister = in.readInt() == 1;
        liken = in.readInt();
        isNewFan = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings may be null. Parcel.writeString writes a null marker, and readString returns it
        // as null.
        dest.writeLong(id);
        dest.writeString(nickName);
        dest.writeLong(avatarId);
        dest.writeInt(gender);
        dest.writeInt(official);
        dest.writeInt(followStatus);
        dest.writeInt(topicRole);
        dest.writeString(contributeDesc);
        dest.writeString(userSign);
        dest.writeInt(followCount);
        dest.writeInt(fansCount);
        dest.writeInt(isRegister ? 1 : 0);
        dest.writeInt(liken);
        dest.writeInt(isNewFan ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Builds a plain MemberInfo. A parcel written by a subclass needs that subclass's own CREATOR
     * so that its extra fields are read.
     */
    public static final Creator<MemberInfo> CREATOR = new Creator<MemberInfo>() {
        @Override
        public MemberInfo createFromParcel(Parcel in) {
            return new MemberInfo(in);
        }

        @Override
        public MemberInfo[] newArray(int size) {
            return new MemberInfo[size];
        }
    };

    public long getId() {
        return id;
    }

    /** Followed by the current member: 1, or 2 when both follow each other. */
    public boolean isFollowed() {
        // Any positive status counts, so both 1 and the mutual 2 mean followed. 0 and negative
        // values mean not followed.
        return followStatus > 0;
    }

    /**
     * Stores the value as given, with no range check. isFollowed reads it afterwards, so any
     * positive value marks the member followed.
     */
    public void setFollowStatus(int followStatus) {
        this.followStatus = followStatus;
    }
}

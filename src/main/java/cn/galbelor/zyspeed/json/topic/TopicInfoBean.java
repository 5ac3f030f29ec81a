/*
 * Holds a topic's fields, which Gson fills from the server's keys, and carries them between
 * Android components through Parcelable. writeToParcel writes the parceled fields in a fixed
 * order, the Parcel constructor reads them back in that same order, and CREATOR is what Android
 * calls to rebuild a topic. The transient fields are skipped by Gson and by the parcel. list_show
 * is also left out of the parcel, so a topic read from a parcel has list_show, posInList and
 * descFoldState back at their defaults.
 */
package cn.galbelor.zyspeed.json.topic;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A topic as the server describes it. Parcelable so screens can hand it to each other in intents.
 */
public class TopicInfoBean implements Parcelable {

    @SerializedName("id")
    public long topicID;

    @SerializedName("topic")
    public String topicName;

    @SerializedName("cover")
    public long _topicCoverID;

    /** 1 when the current member follows the topic. */
    @SerializedName("atted")
    public int atted;

    /** When the member pinned the topic (seconds); 0 when not pinned. */
    @SerializedName("top_time")
    public long top_time;

    @SerializedName("post_count")
    public int postCount;

    /** The text of the topic's newest post. */
    @SerializedName("newest")
    public String newestPost;

    /** 1 for an anonymous topic, whose posts and members show no names. */
    @SerializedName("anonymous")
    public int anonymous;

    /** The current member's role in the topic: 4 master, 2 admin, 0 none. */
    @SerializedName("role")
    public int role;

    /** 1 when the current member is one of the topic's masters or admins. */
    @SerializedName("isadm")
    public int isadm;

    /** 1 while the topic recruits admins; apply_num applications wait. */
    @SerializedName("recruiting")
    public int recruiting;

    @SerializedName("apply_num")
    public int apply_num;

    /** 1 when the topic has an escort team; while guard_recruiting is 1, guard_apply_num wait. */
    @SerializedName("enable_guard")
    public int enable_guard;

    @SerializedName("guard_recruiting")
    public int guard_recruiting;

    @SerializedName("guard_apply_num")
    public int guard_apply_num;

    /** The topic's place in the ranking; 0 when unranked. */
    @SerializedName("trank")
    public int trank;

    /** How many members follow the topic, shown with _attsTitle ("120 人关注"). */
    @SerializedName("partners")
    public long _partners;

    @SerializedName("atts_title")
    public String _attsTitle;

    /** 1 when the bean comes from the local search history (see TopicSearchAdapter). */
    public int localHistory;

    /** How many parts the topic's posts are filed in. */
    @SerializedName("part_num")
    public int partNum;

    /** The server's token for the list the topic came in, sent back with a follow. */
    @SerializedName("click_cb")
    public String click_cb;

    /** The topic's position in the list it is shown in; -1 when not in a list. */
    public transient int posInList = -1;

    /** The line the topic picker shows under the name. */
    @SerializedName("list_show")
    public String list_show;

    /** Whether the picker shows list_show folded (not sent, not parceled). */
    public transient boolean descFoldState = true;

    /**
     * Lets Gson and other code build an empty topic, with every field at its default.
     */
    public TopicInfoBean() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, which is not the declaration order (partNum
     * and click_cb come before trank); moving a read without moving its write shifts every field
     * after it.
     */
    protected TopicInfoBean(Parcel in) {
        topicID = in.readLong();
        topicName = in.readString();
        _topicCoverID = in.readLong();
        atted = in.readInt();
        top_time = in.readLong();
        postCount = in.readInt();
        newestPost = in.readString();
        anonymous = in.readInt();
        role = in.readInt();
        isadm = in.readInt();
        recruiting = in.readInt();
        apply_num = in.readInt();
        enable_guard = in.readInt();
        guard_recruiting = in.readInt();
        guard_apply_num = in.readInt();
        partNum = in.readInt();
        click_cb = in.readString();
        trank = in.readInt();
        _partners = in.readLong();
        _attsTitle = in.readString();
        // The last value read: posInList, list_show and descFoldState are never read here, so they
        // stay at -1, null and true.
        localHistory = in.readInt();
    }

    /**
     * Each write needs a read of the same type at the same place in the constructor; a writeLong
     * read back with readInt would misalign every field after it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(topicID);
        dest.writeString(topicName);
        dest.writeLong(_topicCoverID);
        dest.writeInt(atted);
        dest.writeLong(top_time);
        dest.writeInt(postCount);
        dest.writeString(newestPost);
        dest.writeInt(anonymous);
        dest.writeInt(role);
        dest.writeInt(isadm);
        dest.writeInt(recruiting);
        dest.writeInt(apply_num);
        dest.writeInt(enable_guard);
        dest.writeInt(guard_recruiting);
        dest.writeInt(guard_apply_num);
        dest.writeInt(partNum);
        dest.writeString(click_cb);
        dest.writeInt(trank);
        dest.writeLong(_partners);
        dest.writeString(_attsTitle);
        // localHistory has no SerializedName, so Gson uses the field name for it, but it is
        // parceled like the rest.
        dest.writeInt(localHistory);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static CREATOR by name to rebuild topics, and arrays of them,
     * from a parcel.
     */
    public static final Creator<TopicInfoBean> CREATOR = new Creator<TopicInfoBean>() {
        @Override
        public TopicInfoBean createFromParcel(Parcel in) {
            return new TopicInfoBean(in);
        }

        @Override
        public TopicInfoBean[] newArray(int size) {
            // Returns an array of nulls for the parcel code to fill.
            return new TopicInfoBean[size];
        }
    };
}

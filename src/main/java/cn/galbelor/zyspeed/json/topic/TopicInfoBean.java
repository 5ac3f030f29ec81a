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

    /** 1 for a topic whose posts are anonymous. */
    @SerializedName("anonymous")
    public int anonymous;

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
    /** 1 when the current member is one of the topic's masters or admins. */
    @SerializedName("isadm")
    public int isadm;
    /** How many parts the topic's posts are filed in. */
    @SerializedName("part_num")
    public int partNum;

    public TopicInfoBean() {
    }

    protected TopicInfoBean(Parcel in) {
        topicID = in.readLong();
        topicName = in.readString();
        _topicCoverID = in.readLong();
        atted = in.readInt();
        top_time = in.readLong();
        postCount = in.readInt();
        newestPost = in.readString();
        anonymous = in.readInt();
        trank = in.readInt();
        _partners = in.readLong();
        _attsTitle = in.readString();
        localHistory = in.readInt();
        isadm = in.readInt();
        partNum = in.readInt();
    }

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
        dest.writeInt(trank);
        dest.writeLong(_partners);
        dest.writeString(_attsTitle);
        dest.writeInt(localHistory);
        dest.writeInt(isadm);
        dest.writeInt(partNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TopicInfoBean> CREATOR = new Creator<TopicInfoBean>() {
        @Override
        public TopicInfoBean createFromParcel(Parcel in) {
            return new TopicInfoBean(in);
        }

        @Override
        public TopicInfoBean[] newArray(int size) {
            return new TopicInfoBean[size];
        }
    };
}

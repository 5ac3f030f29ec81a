package cn.galbelor.zyspeed.ui.topic.data;

import android.os.Parcel;
import android.os.Parcelable;

import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import com.google.gson.annotations.SerializedName;

/**
 * A post as the server describes it. Parcelable so screens can hand it to each other in intents.
 */
public class PostDataBean implements Parcelable {

    @SerializedName("id")
    public long _id;

    @SerializedName("topic")
    public TopicInfoBean topicInfo;

    /**
     * The part of its topic the post is filed under; 0 for none.
     */
    @SerializedName("part_id")
    public int partId;

    public PostDataBean() {
    }

    protected PostDataBean(Parcel in) {
        _id = in.readLong();
        topicInfo = in.readParcelable(TopicInfoBean.class.getClassLoader());
        partId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(_id);
        dest.writeParcelable(topicInfo, flags);
        dest.writeInt(partId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PostDataBean> CREATOR = new Creator<PostDataBean>() {
        @Override
        public PostDataBean createFromParcel(Parcel in) {
            return new PostDataBean(in);
        }

        @Override
        public PostDataBean[] newArray(int size) {
            return new PostDataBean[size];
        }
    };
}

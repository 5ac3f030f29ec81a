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

    public TopicInfoBean() {
    }

    protected TopicInfoBean(Parcel in) {
        topicID = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(topicID);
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

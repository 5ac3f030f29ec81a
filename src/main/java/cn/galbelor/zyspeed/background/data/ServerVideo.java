package cn.galbelor.zyspeed.background.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import unnamed.GsonUtils;

/**
 * The video behind an image of a post: its cover, length and play count.
 */
public class ServerVideo implements Parcelable {

    @SerializedName("id")
    public long id;

    @SerializedName("type")
    public int type;

    @SerializedName("cover_urls")
    public List<String> coverUrls;

    @SerializedName("playcnt")
    public int playCount;

    /** Length in seconds. */
    @SerializedName("dur")
    public long duration;

    public long getDuration() {
        return duration;
    }

    /**
     * Travels as the server's JSON.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(GsonUtils.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServerVideo> CREATOR = new Creator<ServerVideo>() {
        @Override
        public ServerVideo createFromParcel(Parcel in) {
            return GsonUtils.fromJson(in.readString(), ServerVideo.class);
        }

        @Override
        public ServerVideo[] newArray(int size) {
            return new ServerVideo[size];
        }
    };
}

package cn.galbelor.zyspeed.background.data;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import unnamed.GsonUtils;

/**
 * An image of a post as the server describes it: id, size and kind (plain, gif, long, video).
 */
public class ServerImage implements Parcelable {

    @SerializedName("id")
    public long postImageId;

    @SerializedName("w")
    public int width;

    @SerializedName("h")
    public int height;

    /** "gif" or empty for a plain image. */
    @SerializedName("fmt")
    public String format;

    /** 1 when the server cut the image as a long one. */
    @SerializedName("long")
    public int longImage;

    /** 1 for a video's cover. */
    @SerializedName("video")
    public int video;

    @SerializedName("video_info")
    public ServerVideo videoInfo;

    /** Length (seconds) and play count of a video given without its video object. */
    @SerializedName("video_dur")
    public long videoDuration;

    @SerializedName("video_playcnt")
    public int videoPlayCount;

    @SerializedName("danmaku_cnt")
    public int danmakuCount;

    /** The video of a video image, when its owner has it apart (a comment's videos). */
    public transient ServerVideo serverVideo;

    /** Where the image was on screen when tapped, for the viewer's opening animation. */
    public transient Rect viewRect;

    public boolean isLongImage() {
        return longImage == 1;
    }

    public boolean isGif() {
        return "gif".equals(format);
    }

    public boolean isVideo() {
        return video > 0;
    }

    public ServerImage() {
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

    public static final Creator<ServerImage> CREATOR = new Creator<ServerImage>() {
        @Override
        public ServerImage createFromParcel(Parcel in) {
            return GsonUtils.fromJson(in.readString(), ServerImage.class);
        }

        @Override
        public ServerImage[] newArray(int size) {
            return new ServerImage[size];
        }
    };
}

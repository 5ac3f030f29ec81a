package cn.galbelor.zyspeed.background.data;

import com.google.gson.annotations.SerializedName;

/**
 * An image of a post as the server describes it: id, size and kind (plain, gif, long, video).
 */
public class ServerImage {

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

    public boolean isLongImage() {
        return longImage == 1;
    }

    public boolean isGif() {
        return "gif".equals(format);
    }

    public boolean isVideo() {
        return video > 0;
    }
}

package cn.galbelor.zyspeed.background.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The video behind an image of a post: its cover, length and play count.
 */
public class ServerVideo {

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
}

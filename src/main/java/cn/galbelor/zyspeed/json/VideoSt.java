package cn.galbelor.zyspeed.json;

import com.google.gson.annotations.SerializedName;

/**
 * A video uploaded with a comment: its image id and length.
 */
public class VideoSt {

    @SerializedName("id")
    public long id;

    @SerializedName("dur")
    public long duration;
}

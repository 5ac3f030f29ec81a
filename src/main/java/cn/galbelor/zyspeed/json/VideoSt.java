/*
 * Gson bean filled from the id, dur and type keys; any absent key leaves its field at 0.
 */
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

    /** Where the video came from: 1 made by the app, 2 from its cache, 0 picked by the member. */
    @SerializedName("type")
    public int type;
}

/*
 * Holds a comment's voice clip as Gson reads it from the audio key. The same url and dur pair is
 * what ReviewService.add sends for a new comment.
 */
package cn.galbelor.zyspeed.background.data;

import com.google.gson.annotations.SerializedName;

/**
 * The voice clip of a comment: where it is served and how long it is (seconds).
 */
public class CommentSound {

    @SerializedName("url")
    public String url;

    @SerializedName("dur")
    public int duration;

    public String getUrl() {
        return url;
    }

    public int getDuration() {
        return duration;
    }
}

/*
 * Holds one danmaku as Gson reads it. Its natural order is by playback position, so sorting a list
 * puts the items in the order of their pos values.
 */
package cn.galbelor.zyspeed.background.danmaku;

import com.google.gson.annotations.SerializedName;

/**
 * A danmaku (bullet comment) of a video or image as the server gives it: its text, the playback
 * position it belongs to (pos, milliseconds), its author and likes. liked is 1 when the member
 * liked it, -1 when disliked, 0 otherwise. Ordered by pos.
 */
public class DanmakuItem implements Comparable<DanmakuItem> {

    @SerializedName("id")
    public long id;

    @SerializedName("ct")
    public long createTime;

    @SerializedName("text")
    public String text;

    @SerializedName("pos")
    public int pos;

    @SerializedName("mid")
    public long mid;

    @SerializedName("likes")
    public int likes;

    @SerializedName("liked")
    public int liked;

    /** 1 when the like count is shown after the text. */
    @SerializedName("show_likes")
    public int showLikes;

    /** 1 for a danmaku marked as the best. */
    @SerializedName("top")
    public int isTop;

    @SerializedName("has_sound")
    public boolean hasSound;

    @SerializedName("sound_url")
    public String soundUrl;

    @Override
    public int compareTo(DanmakuItem other) {
        // Integer.compare cannot overflow the way subtraction could. Items at the same pos compare
        // equal: 1500 against 1500 gives 0, and 1200 against 1500 gives a negative number.
        return Integer.compare(pos, other.pos);
    }
}

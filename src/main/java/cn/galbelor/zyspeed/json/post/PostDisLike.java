/*
 * Gson bean with a single count, read from the dislikes key; it is 0 when the key is absent.
 */
package cn.galbelor.zyspeed.json.post;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a dislike: the count of dislikes it now has.
 */
public class PostDisLike {

    @SerializedName("dislikes")
    public int dislikes;
}

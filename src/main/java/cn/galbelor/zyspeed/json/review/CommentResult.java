/*
 * Gson bean: review holds the stored comment, and reviewCount holds the post's total, read from
 * the reviews key.
 */
package cn.galbelor.zyspeed.json.review;

import cn.galbelor.zyspeed.background.data.Comment;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a new comment or reply: the comment as stored and the post's comment
 * count now.
 */
public class CommentResult {

    @SerializedName("review")
    public Comment review;

    @SerializedName("reviews")
    public int reviewCount;
}

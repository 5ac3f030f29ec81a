/*
 * Gson pairs the comment from the "review" key with its post from the "post" key; either is null
 * when the server leaves it out.
 */
package cn.galbelor.zyspeed.background.member;

import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.google.gson.annotations.SerializedName;

/**
 * One of a member's comments, with the post it was written on.
 */
public class MemberCommentInfo {

    @SerializedName("review")
    public Comment comment;

    @SerializedName("post")
    public PostDataBean post;
}

package cn.galbelor.zyspeed.background.data;

import com.google.gson.annotations.SerializedName;

/**
 * A comment as the server describes it; a post carries its best ("god") review as one.
 */
public class Comment {

    @SerializedName("id")
    public long _id;

    @SerializedName("pid")
    public long _pid;

    @SerializedName("mid")
    public long _writerID;

    @SerializedName("mname")
    public String _writerName;

    @SerializedName("review")
    public String _commentContent;

    @SerializedName("likes")
    public int _likeCount;
}

/*
 * Gson body for the requests about a video's likes. It is filled through setters and sent under
 * the serialized names. Only vid has a getter, so the other values are read back only through
 * serialization.
 */
package cn.galbelor.zyspeed.ui.media.component;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The body of the requests about a video's likes: the post and video, the comment the video is
 * in (rid, with its parent prid) when it is a comment's, and the page offset of the members who
 * liked it. Serializable so the liked-users screen can take it in its intent.
 */
public class VideoLikeMemberRequest implements Serializable {

    @SerializedName("pid")
    private long pid;

    @SerializedName("vid")
    private long vid;

    @SerializedName("rid")
    private long rid;

    /**
     * prid is a String while the other ids are longs, so it goes out as a JSON string.
     */
    @SerializedName("prid")
    private String prid;

    @SerializedName("token")
    private String token;

    /**
     * Offset into the list of members who liked the video; it stays 0, the start of the list,
     * unless set.
     */
    @SerializedName("offset")
    private int offset;

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public void setRid(long rid) {
        this.rid = rid;
    }

    public void setPrid(String prid) {
        this.prid = prid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}

/*
 * Gson fills this from the in-app share answer, and ShareService.send passes the text on as
 * content, together with a note.
 */
package cn.galbelor.zyspeed.api.share;

import com.google.gson.annotations.SerializedName;

/**
 * What an in-app share sends as a message: its kind, the text shown for it, a cover, and the
 * sender's note.
 */
public class ShareContentJson {

    @SerializedName("mtype")
    public int mtype;

    @SerializedName("content")
    public String content;

    @SerializedName("cover")
    public String cover;

    @SerializedName("msg")
    public String msg;
}

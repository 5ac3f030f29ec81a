/*
 * Gson fills the public fields from the share's JSON keys; a field keeps its zero or null default
 * when its key is absent.
 */
package cn.galbelor.zyspeed.json;

import com.google.gson.annotations.SerializedName;

/**
 * Describes what a filtered share carries: the post, the comment within it (0 for none), the page
 * the share starts from and the kind of share.
 */
public class ShareFilterJson {

    @SerializedName("pid")
    public long pid;

    @SerializedName("rid")
    public long rid;

    @SerializedName("from")
    public String from;

    @SerializedName("share_type")
    public int shareType;
}

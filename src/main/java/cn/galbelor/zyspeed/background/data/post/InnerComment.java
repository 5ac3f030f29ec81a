/*
 * Gson maps the server's reply record onto these public fields by their serialized keys, and the
 * getters only return them. A key missing from the JSON leaves its field at 0 or null.
 */
package cn.galbelor.zyspeed.background.data.post;

import com.google.gson.annotations.SerializedName;

/**
 * A reply shown under its comment in a list: who wrote it, to whom, and its text.
 */
public class InnerComment {

    @SerializedName("id")
    public long id;

    @SerializedName("mid")
    public long mid;

    @SerializedName("mname")
    public String name;

    /** The comment the reply answers, and that comment's writer. */
    @SerializedName("sid")
    public long sid;

    @SerializedName("sname")
    public String sourceName;

    /**
     * The reply's text arrives under the key "review".
     */
    @SerializedName("review")
    public String content;

    public long getMid() {
        return mid;
    }

    public String getName() {
        return name;
    }

    public long getSid() {
        return sid;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getContent() {
        return content;
    }
}

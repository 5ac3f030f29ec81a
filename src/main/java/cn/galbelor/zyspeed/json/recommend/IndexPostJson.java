/*
 * Gson bean for one page; its list is kept as a raw JSONArray, the form CTypeFactory.create parses
 * by c_type.
 */
package cn.galbelor.zyspeed.json.recommend;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;

/**
 * A page of a recommended feed: the items as the server sent them and whether more follow.
 */
public class IndexPostJson {

    @SerializedName("list")
    public JSONArray jsonArray;

    @SerializedName("more")
    public int more;

    /** The offset to send for the next page. */
    @SerializedName("offset")
    public long offset;
}

/*
 * Gson bean for a feed page; its list stays a raw JSONArray, the form that CTypeFactory.create
 * takes.
 */
package cn.galbelor.zyspeed.json.feed;

import com.google.gson.annotations.SerializedName;

import org.json.JSONArray;

/**
 * A page of the followed members' feed, and its cached copy: the items as the server sent them,
 * the time offsets of its newest and oldest item, and whether more follow.
 */
public class FeedPostListJson {

    @SerializedName("list")
    public JSONArray jsonArray;

    /**
     * Both offsets read as 0 when the server leaves them out.
     */
    @SerializedName("up_offset")
    public long upOffset;

    @SerializedName("down_offset")
    public long downOffset;

    /** 1 when older items follow. */
    @SerializedName("more")
    public int more;

    /** Nonzero when the member follows nobody worth a feed: show members to follow instead. */
    @SerializedName("go_suggest_page")
    public int goSuggestPage;
}

/*
 * Gson bean filled from the type, url and title keys; an absent type reads as 0.
 */
package cn.galbelor.zyspeed.json;

import com.google.gson.annotations.SerializedName;

/**
 * A web page a post links to.
 */
public class WebPage {
    /** 0: a plain link. */
    @SerializedName("type")
    public int linkType;

    @SerializedName("url")
    public String url;

    @SerializedName("title")
    public String title;
}

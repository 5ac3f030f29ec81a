/*
 * A plain Gson record filled from the keys id, name and post_count; a missing key leaves 0 or
 * null.
 */
package cn.galbelor.zyspeed.background.favorite;

import com.google.gson.annotations.SerializedName;

/**
 * A favorite album of the signed-in member.
 */
public class Favorite {

    @SerializedName("id")
    public long id;

    @SerializedName("name")
    public String name;

    /**
     * Number of posts in the album.
     */
    @SerializedName("post_count")
    public int post_count;
}

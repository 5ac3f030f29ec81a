/*
 * A Gson record from the keys id and name. The no-argument constructor is the one Gson can use;
 * the two-argument one builds a category directly.
 */
package cn.galbelor.zyspeed.background.topic;

import com.google.gson.annotations.SerializedName;

/**
 * A category topics are listed under.
 */
public class Category {

    @SerializedName("id")
    public long categoryId;

    @SerializedName("name")
    public String categoryName;

    public Category() {
    }

    public Category(long categoryId, String categoryName) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
    }
}

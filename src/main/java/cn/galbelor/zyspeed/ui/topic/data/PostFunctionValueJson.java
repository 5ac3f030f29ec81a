/*
 * Gson model for a post's figures shown to its author: counts, rates, times shown and creation
 * time, each read from the JSON key named on its field.
 */
package cn.galbelor.zyspeed.ui.topic.data;

import com.google.gson.annotations.SerializedName;

/**
 * A post's figures for its author's tools.
 */
public class PostFunctionValueJson {

    /**
     * Gson sets each field from the key in its annotation; a key missing from the JSON leaves its
     * field at 0.
     */
    public static class FunctionValue {

        @SerializedName("reviews")
        public int reviewCount;

        /** Seconds. */
        @SerializedName("ct")
        public long createTime;

        @SerializedName("share")
        public int shareCount;

        @SerializedName("review_rate")
        public double reviewRate;

        @SerializedName("share_rate")
        public double shareRate;

        /** How often the post was shown. */
        @SerializedName("rec")
        public long rec;

        @SerializedName("ctr")
        public double ctr;
    }
}

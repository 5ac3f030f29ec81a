/*
 * Gson bean: the list key holds ImageId objects, each with two long image ids.
 */
package cn.galbelor.zyspeed.json.topic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The preset cover images a pinned post can show (the "top_image" config).
 */
public class TopImageConfigJson {

    @SerializedName("list")
    public List<ImageId> imageIdList;

    /**
     * One preset: the large image shown on the pinned post and its thumbnail for the picker.
     */
    public static class ImageId {
        /**
         * Each id reads as 0 when its key is absent.
         */
        @SerializedName("big")
        public long bigImageId;

        @SerializedName("small")
        public long smallImageId;
    }
}

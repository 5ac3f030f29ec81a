/*
 * A Gson holder that keeps only the origin form from an image's urls object.
 */
package cn.galbelor.zyspeed.background.data;

import com.google.gson.annotations.SerializedName;

/**
 * The forms an image comes in; origin is the full-size one.
 */
public class ImageDataList {
    @SerializedName("origin")
    public ImageData origin;
}

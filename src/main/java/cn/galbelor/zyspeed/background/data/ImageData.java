/*
 * A Gson holder for the urls list. When the key is absent, the field stays null.
 */
package cn.galbelor.zyspeed.background.data;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One form of an image: its addresses, the first tried first (a path for an image picked on the
 * device).
 */
public class ImageData {
    @SerializedName("urls")
    public ArrayList<String> urls;
}

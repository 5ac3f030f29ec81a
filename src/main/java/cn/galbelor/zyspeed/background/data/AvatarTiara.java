/*
 * A Gson-filled pair: the decoration's id and the address it is loaded from.
 */
package cn.galbelor.zyspeed.background.data;

import com.google.gson.annotations.SerializedName;

/**
 * The decoration drawn around a member's avatar.
 */
public class AvatarTiara {

    @SerializedName("id")
    public long id;

    @SerializedName("url")
    public String url;
}

/*
 * Holds one log command that Gson fills from JSON, mapping keys such as max_size and clientid onto
 * these fields; @Keep stops shrinking tools from removing or renaming the class.
 */
package cn.galbelor.zyspeed.ui.debug.analyse.log;

import android.support.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class LogCommand {
    @SerializedName("opid")
    public String opid;

    @SerializedName("type")
    public int type;
    @SerializedName("max_size")
    public int maxSize;
    @SerializedName("mask")
    public int mask;

    @SerializedName("cellular")
    public int cellular;
    @SerializedName("clientid")
    public String clientId;
    @SerializedName("mid")
    public long mid;
}

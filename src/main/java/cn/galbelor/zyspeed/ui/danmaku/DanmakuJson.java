/*
 * Holds one DanmakuItem that Gson reads from a JSON object's "danmaku" key.
 */
package cn.galbelor.zyspeed.ui.danmaku;

import cn.galbelor.zyspeed.background.danmaku.DanmakuItem;

import com.google.gson.annotations.SerializedName;

public class DanmakuJson {
    @SerializedName("danmaku")
    public DanmakuItem danmaku;
}

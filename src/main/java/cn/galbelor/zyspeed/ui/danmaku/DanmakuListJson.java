/*
 * Gson target for a danmaku list. list stays null when the reply has no list key, so callers have
 * to check it.
 */
package cn.galbelor.zyspeed.ui.danmaku;

import cn.galbelor.zyspeed.background.danmaku.DanmakuItem;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The danmakus of a video or image, in the order of their positions.
 */
public class DanmakuListJson {
    @SerializedName("list")
    public ArrayList<DanmakuItem> list;
}

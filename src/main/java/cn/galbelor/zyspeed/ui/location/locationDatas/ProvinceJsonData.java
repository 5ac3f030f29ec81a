/*
 * One province entry read by Gson, holding its cities. getName returns "" for a null or empty
 * name.
 */
package cn.galbelor.zyspeed.ui.location.locationDatas;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import unnamed.NamedItem;

public class ProvinceJsonData implements NamedItem {

    @SerializedName("id")
    public int id;
    /**
     * Null when the JSON has no "list". LocationActivity.show then shows no cities.
     */
    @SerializedName("list")
    public List<CityJsonData> list;
    @SerializedName("name")
    public String name;

    public ProvinceJsonData() {
    }

    @Override
    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }
}

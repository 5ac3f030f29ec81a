/*
 * One city entry read by Gson from the location data; getName gives "" for a null or empty name,
 * never null.
 */
package cn.galbelor.zyspeed.ui.location.locationDatas;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import unnamed.NamedItem;

public class CityJsonData implements NamedItem {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;

    public CityJsonData() {}

    @Override
    public String getName() {
        return TextUtils.isEmpty(name) ? "" : name;
    }
}

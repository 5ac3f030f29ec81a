package cn.galbelor.zyspeed.json.account;

import cn.galbelor.zyspeed.networking.data.MemberInfo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of members, with the offset to ask for the next one.
 */
public class MemberListJson {

    @SerializedName("list")
    public List<MemberInfo> list;

    @SerializedName("offset")
    public long offset;

    @SerializedName("more")
    public int more;
}

/*
 * Fits a page of members to ListResult so that ListResultBinding can page it.
 */
package cn.galbelor.zyspeed.json.account;

import cn.galbelor.zyspeed.json.ListResult;
import cn.galbelor.zyspeed.networking.data.MemberInfo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of members, with the offset to ask for the next one.
 */
public class MemberListJson implements ListResult<MemberInfo> {

    @SerializedName("list")
    public ArrayList<MemberInfo> list;

    @SerializedName("offset")
    public long offset;

    @SerializedName("more")
    public int more;

    @Override
    public ArrayList<MemberInfo> getList() {
        // A null list gives a new empty list on each call without storing it, so changes that
        // loadSucceed makes to it are lost.
        return list == null ? new ArrayList<MemberInfo>() : list;
    }

    @Override
    public boolean hasMore(int loadedCount) {
        // The server's flag decides and loadedCount is unused; only the value 1 means more.
        return more == 1;
    }

    @Override
    public String getOffset(int loadedCount) {
        return String.valueOf(offset);
    }
}

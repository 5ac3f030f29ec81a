/*
 * Adapts a page of member comments to ListResult, so a pager can append getList and ask for the
 * next page with getOffset.
 */
package cn.galbelor.zyspeed.background.member;

import cn.galbelor.zyspeed.json.ListResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of a member's comments; the server says whether more follow and where the next starts.
 */
public class MemberCommentListJson implements ListResult<MemberCommentInfo> {

    @SerializedName("list")
    public ArrayList<MemberCommentInfo> list;

    @SerializedName("more")
    public int more;

    @SerializedName("offset")
    public long offset;

    /**
     * A page without a list yields an empty list rather than null, so callers can iterate without
     * checking.
     */
    @Override
    public ArrayList<MemberCommentInfo> getList() {
        return list == null ? new ArrayList<MemberCommentInfo>() : list;
    }

    @Override
    public boolean hasMore(int loadedCount) {
        return more == 1;
    }

    @Override
    public String getOffset(int loadedCount) {
        return String.valueOf(offset);
    }
}

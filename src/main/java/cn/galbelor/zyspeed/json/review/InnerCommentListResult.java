/*
 * Fits a page of replies to ListResult for ListResultBinding, and carries the parent comment and
 * its post alongside the page.
 */
package cn.galbelor.zyspeed.json.review;

import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.json.ListResult;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of the replies to a comment, oldest first, with the comment itself and its post; the
 * offset is the id the next page is newer than.
 */
public class InnerCommentListResult implements ListResult<Comment> {

    @SerializedName("review")
    public Comment review;

    @SerializedName("post")
    public PostDataBean post;

    /**
     * Starts out empty; if the JSON sets it to null, getList replaces it.
     */
    @SerializedName("list")
    public ArrayList<Comment> list = new ArrayList<>();

    @SerializedName("more")
    public int more;

    @SerializedName("offset")
    public long offset;

    @Override
    public ArrayList<Comment> getList() {
        // The empty list made here is stored, so changes that loadSucceed makes to it reach the
        // adapter.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public boolean hasMore(int loadedCount) {
        // Only the server's flag counts, and only 1 means more; loadedCount is unused.
        return more == 1;
    }

    @Override
    public String getOffset(int loadedCount) {
        return String.valueOf(offset);
    }
}

/*
 * Fits a page of hot comments to ListResult so that ListResultBinding can page it.
 */
package cn.galbelor.zyspeed.json.review;

import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.json.ListResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a post's hot comments, most liked first; the offset is the index the next page
 * starts at.
 */
public class PostReviewListResult implements ListResult<Comment> {

    @SerializedName("list")
    public ArrayList<Comment> list = new ArrayList<>();

    @SerializedName("more")
    public int more;

    /**
     * An int here, while the other comment pages use a long; String.valueOf turns it into text all
     * the same.
     */
    @SerializedName("offset")
    public int offset;

    @Override
    public ArrayList<Comment> getList() {
        if (list == null) {
            // Replaced once and kept, so changes made through getList stay on this result.
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public boolean hasMore(int loadedCount) {
        // Only the value 1 of the server's flag means more; loadedCount is unused.
        return more == 1;
    }

    @Override
    public String getOffset(int loadedCount) {
        return String.valueOf(offset);
    }
}

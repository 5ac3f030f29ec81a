/*
 * Gson bean for a poll, with a nested VoteItem for each choice; the choice ids are strings, while
 * the poll's own id is a long.
 */
package cn.galbelor.zyspeed.json.recommend;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A post's poll: its choices with their counts, and the choice of the current member (empty
 * until they vote).
 */
public class VoteInfoBean {

    @SerializedName("id")
    public long id;

    @SerializedName("items")
    public List<VoteItem> voteItems;

    @SerializedName("voted")
    public String votedItem;

    /**
     * Static, so Gson can create it without an enclosing VoteInfoBean.
     */
    public static class VoteItem {

        @SerializedName("id")
        public String voteId;

        @SerializedName("name")
        public String voteName;

        @SerializedName("count")
        public int voteCount;
    }
}

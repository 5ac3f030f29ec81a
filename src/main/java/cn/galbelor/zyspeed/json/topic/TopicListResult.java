/*
 * Gson fills this page of topics from the server's reply. Callers that work through ListResult
 * read the items from getList, ask hasMore whether to request again, and take the next request's
 * offset from getOffset, which is this page's offset field as text.
 */
package cn.galbelor.zyspeed.json.topic;

import cn.galbelor.zyspeed.json.ListResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of the topics of a category, with the offset to ask for the next one.
 */
public class TopicListResult implements ListResult<TopicInfoBean> {

    @SerializedName("cid")
    public long cid;

    @SerializedName("list")
    public ArrayList<TopicInfoBean> list;

    @SerializedName("offset")
    public long offset;

    @SerializedName("more")
    public int more;

    @Override
    public ArrayList<TopicInfoBean> getList() {
        // A missing list is replaced once, and the replacement is kept in the field, so callers
        // never get null and always get the same list object.
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public boolean hasMore(int loadedCount) {
        // The loaded count is not used. Only the server's more flag decides, and only the exact
        // value 1 means another page exists.
        return more == 1;
    }

    @Override
    public String getOffset(int loadedCount) {
        return String.valueOf(offset);
    }
}

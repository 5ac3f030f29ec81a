/*
 * Fits a page of followed topics to ListResult so that ListResultBinding can page it.
 */
package cn.galbelor.zyspeed.json.topic;

import cn.galbelor.zyspeed.json.ListResult;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A page of the topics a member follows; the server says whether more follow and where the next
 * starts.
 */
public class MemberTopicListJson implements ListResult<TopicInfoBean> {

    @SerializedName("list")
    public ArrayList<TopicInfoBean> list;

    @SerializedName("more")
    public int more;

    @SerializedName("offset")
    public long offset;

    @Override
    public ArrayList<TopicInfoBean> getList() {
        // A null list gives a fresh empty list on each call that is never stored, so changes made
        // to it are not kept.
        return list == null ? new ArrayList<TopicInfoBean>() : list;
    }

    @Override
    public boolean hasMore(int loadedCount) {
        // The server's flag decides, with only 1 meaning more; loadedCount is unused.
        return more == 1;
    }

    @Override
    public String getOffset(int loadedCount) {
        return String.valueOf(offset);
    }
}

package cn.galbelor.zyspeed.json.topic;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of topics found by a keyword, with the offset to ask for the next one.
 */
public class TopicListSearchResult {

    @SerializedName("list")
    public List<TopicInfoBean> list;

    @SerializedName("offset")
    public long offset;

    @SerializedName("more")
    public int more;

    public List<TopicInfoBean> getList() {
        return list;
    }
}

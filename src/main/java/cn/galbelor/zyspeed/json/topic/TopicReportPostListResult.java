/*
 * Gson fills this page of posts under review. Callers read the posts through getList and use
 * offset and more to ask for the following page. The count and check fields come with the review
 * list only.
 */
package cn.galbelor.zyspeed.json.topic;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A page of a topic's reported posts, with the counts and the state of the admin's review task;
 * or of the posts a member took down in it, without them.
 */
public class TopicReportPostListResult {

    @SerializedName("list")
    public List<PostDataBean> items;

    /**
     * The offset here is an int, unlike the long offset of TopicListResult.
     */
    @SerializedName("offset")
    public int offset;

    @SerializedName("more")
    public int more;

    /** How many reported posts wait for a decision. */
    @SerializedName("post_report_count")
    public int post_report_count;

    /** How many reports the admins have dealt with. */
    @SerializedName("proc_count")
    public int proc_count;

    /** 0 when the member has no review task; 1 when check_detail describes it. */
    @SerializedName("check_status")
    public int check_status;

    @SerializedName("check_detail")
    public String check_detail;

    /**
     * The posts of this page; never null.
     */
    public List<PostDataBean> getList() {
        // A missing list is replaced once by an empty list stored in items. Later calls, and code
        // that reads items directly, then see the same object.
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }
}

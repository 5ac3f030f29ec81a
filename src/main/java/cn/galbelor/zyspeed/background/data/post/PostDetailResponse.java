/*
 * Gson fills post from the "post" key, and getPostDataBean returns it as is, which is null when
 * the key is absent.
 */
package cn.galbelor.zyspeed.background.data.post;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer for one post.
 */
public class PostDetailResponse {
    @SerializedName("post")
    public PostDataBean post;

    public PostDataBean getPostDataBean() {
        return post;
    }
}

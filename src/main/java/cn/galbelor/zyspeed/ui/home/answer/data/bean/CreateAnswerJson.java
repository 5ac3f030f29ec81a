/*
 * Gson fills postDataBean from the reply's post key and leaves it null when that key is missing.
 */
package cn.galbelor.zyspeed.ui.home.answer.data.bean;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.google.gson.annotations.SerializedName;

/**
 * The server's answer to a new question: the question as a post.
 */
public class CreateAnswerJson {
    @SerializedName("post")
    public PostDataBean postDataBean;
}

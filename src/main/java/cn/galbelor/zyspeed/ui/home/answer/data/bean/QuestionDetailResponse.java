/*
 * A Gson model for the question detail reply. After parsing, createComments must run before
 * comments() returns anything but null. It changes the parsed answers themselves, so the returned
 * list holds those same objects.
 */
package cn.galbelor.zyspeed.ui.home.answer.data.bean;

import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a question's detail: the question as a post and a page of its answers,
 * in the order named by sort ("hot" or "new").
 */
public class QuestionDetailResponse {
    @SerializedName("post")
    public PostDataBean post;

    @SerializedName("answers")
    public List<Comment> answers;

    /**
     * The default holds when the reply leaves sort out, since Gson builds this class through its
     * no-argument constructor.
     */
    @SerializedName("sort")
    public String sort = "hot";

    /** Where the next page starts. */
    @SerializedName("next_cb")
    public long nextCb;

    @SerializedName("more")
    public int more;

    /**
     * transient keeps Gson from reading or writing this list; it shares its Comment objects with
     * answers.
     */
    private transient ArrayList<Comment> comments;

    /**
     * Builds the list's comments from the answers: each belongs to the question and likes through
     * the answer endpoints.
     */
    public void createComments(long questionId) {
        comments = new ArrayList<>();
        // With no answers the list is left empty, not null.
        if (answers == null) {
            return;
        }
        for (Comment answer : answers) {
            answer._pid = questionId;
            answer.isAnswer = true;
            comments.add(answer);
        }
    }

    public ArrayList<Comment> comments() {
        return comments;
    }

    public boolean hasMore() {
        // Only the value 1 means more pages follow; 0 or any other number reads as none.
        return more == 1;
    }
}

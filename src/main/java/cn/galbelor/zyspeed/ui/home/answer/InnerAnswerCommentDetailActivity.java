/*
 * Shows an answer and its comments through an answer-specific adapter, which createAdapter builds
 * and keeps in a field. onHeadLoaded, removeComment and onViewAllClick all read that field, so
 * they rely on createAdapter having run first. When the head loads, the question is turned into a
 * Comment row and placed first in the list.
 */
package cn.galbelor.zyspeed.ui.home.answer;

import android.content.Context;

import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.ui.comment.AnswerInnerCommentAdapter;
import cn.galbelor.zyspeed.ui.post.postdetail.InnerCommentDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;
import cn.galbelor.zyspeed.widget.recyclerview.PowerAdapter;

import java.util.List;

/**
 * An answer's page: its question on top (a tap opens the question), the answer, then the
 * answer's comments, and under them a row to all the question's answers. The input comments on
 * the answer, or answers the comment tapped.
 */
public class InnerAnswerCommentDetailActivity extends InnerCommentDetailActivity {

    private AnswerInnerCommentAdapter adapter;

    public static void open(Context context, PostDataBean question, Comment answer, String from) {
        // Only the answer's _id and _status travel in the intent, alongside the question and from.
        context.startActivity(intent(context, InnerAnswerCommentDetailActivity.class, question, answer._id, answer._status, from));
    }

    @Override
    protected PowerAdapter createAdapter(PostDataBean question, String from) {
        adapter = new AnswerInnerCommentAdapter(this, question, from) {
            // Its load-more row asks for the next page of comments until the last has come.
            @Override
            public boolean isLoadMoreEnabled() {
                return true;
            }
        };
        adapter.setTopTitle(true, "查看全部回答");
        // This activity is the adapter's listener for its top title row.
        adapter.setMoreClickListener(this);
        return adapter;
    }

    /**
     * The answer likes through the answer endpoints; the question's row goes above it.
     */
    @Override
    protected void onHeadLoaded(Comment answer, List<Comment> list) {
        answer.isAnswer = true;
        // The question row is a plain Comment filled from the adapter's post: its id, its text as
        // _sourceContent and its reviewCount as mInnerCommentCount. Index 0 keeps it above the
        // answer.
        Comment question = new Comment();
        question._id = adapter.post._id;
        question._sourceContent = adapter.post.postContent;
        question.mInnerCommentCount = adapter.post.reviewCount;
        list.add(0, question);
    }

    @Override
    protected void removeComment(long commentId) {
        adapter.removeCommentById(commentId);
    }

    @Override
    public void onViewAllClick() {
        QuestionDetailActivity.launchById(this, adapter.post._id, 0L);
    }
}

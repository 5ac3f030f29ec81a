/*
 * A thin subclass of the comment writer line whose bind forwards member, time and flag unchanged
 * to the parent's bindMember; the (Context, AttributeSet) constructor lets it be inflated from
 * layout XML.
 */
package cn.galbelor.zyspeed.ui.home.answer.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.galbelor.zyspeed.ui.comment.CommentTopMemberView;

import unnamed.CommentMemberData;

/**
 * The writer line above an answer: avatar, name and time, as above a comment.
 */
public class AnswerCommentTopMemberView extends CommentTopMemberView {

    public AnswerCommentTopMemberView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** flagged marks the writer the way a comment marks the post's writer. */
    public void bind(CommentMemberData member, long time, boolean flagged) {
        bindMember(member, time, flagged);
    }
}

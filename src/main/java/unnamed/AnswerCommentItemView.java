/*
 * Shows one comment under an answer's detail screen, building on CommentItemView: it inflates its
 * own layout, fills the inherited view fields from it and binds the base class's click listeners.
 * The header comes from AnswerCommentTopMemberView, nested replies are always hidden, and a
 * separate label shows a formatted comment count. Like and dislike taps update the held comment at
 * once and, when asked, send the matching request, toasting any failure.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.post.PostDisLike;
import cn.galbelor.zyspeed.ui.comment.CommentBaseElementLinearLayout;
import cn.galbelor.zyspeed.ui.home.answer.InnerAnswerCommentDetailActivity;
import cn.galbelor.zyspeed.ui.home.answer.view.widget.AnswerCommentTopMemberView;
import cn.galbelor.zyspeed.ui.post.LikedUsersActivity;
import cn.galbelor.zyspeed.ui.widget.updown.CommentItemUpDownView;

/**
 * 回答详情中的评论Item
 */

public class AnswerCommentItemView extends CommentItemView {

    private TextView commentCountView;
    private AnswerCommentTopMemberView topMemberView2;

    public AnswerCommentItemView(Context context, String source) {
        super(context, source);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        // With a null parent the attach flag has no effect, so the inflated layout root itself is
        // returned as the item view.
        return inflater.inflate(R.layout.view_item_answer_detail_comment, null, true);
    }

    @Override
    protected void bindViews(View view) {

        // Every field assigned here except commentCountView and topMemberView2 is inherited; each
        // id must exist in view_item_answer_detail_comment or the field is left null.
        upDownView = (CommentItemUpDownView) view.findViewById(R.id.commentItemUpDownView);
        topMemberView2 = (AnswerCommentTopMemberView) view.findViewById(R.id.topMemberView);
        godFlagView = (ImageView) view.findViewById(R.id.ivGodFlag);
        elementLayout = (CommentBaseElementLinearLayout) view.findViewById(R.id.baseCommentElementView);
        secondCommentArea = (LinearLayout) view.findViewById(R.id.llAreaSecondComment);
        secondCommentOne = (TextView) view.findViewById(R.id.tvSecondCommentOne);
        secondCommentTwo = (TextView) view.findViewById(R.id.tvSecondCommentTwo);
        tipsText = (TextView) view.findViewById(R.id.tvTips);
        dividerView = view.findViewById(R.id.view_divider);
        commentCountView = (TextView) view.findViewById(R.id.comment_counts);

        upDownView.setRefer("question_detail");

        bindClickListeners(view);
    }

    @Override
    public void setDividerVisible(boolean visible) {
        super.setDividerVisible(visible);
    }

    @Override
    protected void bindMemberView(CommentMemberData mData, boolean isAnonymous) {
        // Passes the held comment's creation time along with the member data and the anonymity
        // flag.
        topMemberView2.bind(mData, mComment._createTime, isAnonymous);
    }

    public void setCommentCount(int count) {
        // Shows the count as NumberFormatUtil renders it, followed by a space and "评论".
        commentCountView.setText(NumberFormatUtil.format(count) + " 评论");
    }

    @Override
    public void openLikedUsers(boolean isAnonymous) {
        // The liked-users screen opens only when the comment allows it or when this row sits
        // inside InnerAnswerCommentDetailActivity; otherwise the call does nothing.
        if (mComment.canOpenLikedUsers
                || context instanceof InnerAnswerCommentDetailActivity) {
            LikedUsersActivity.open(
                    context, mPost._id,
                    mComment._id, isAnonymous,
                    7, "answer", mComment._status);
        }
    }

    @Override
    protected void refreshInnerComments() {
        //不需要显示内层评论
        secondCommentArea.setVisibility(View.GONE);
    }

    /**
     * 点赞或点踩
     */
    @Override
    public void updateLikeState(final int likeState, int likeCount,
                                boolean isRequest) {
        // The held comment is updated before any request, so the row reflects the new vote at
        // once; the request's result does not touch these fields and a failure only shows a toast.
        mComment.liked = likeState;
        mComment._likeCount = likeCount;
        mComment.isGodFlag();

        // With isRequest false only the local state changes. A likeState of 1 sends a like, -1 a
        // dislike, and any other value, such as 0, sends nothing.
        if (isRequest) {
            if (1 == likeState) {
                CommentDislikeApi.like(mComment._id, mPost._id,
                        "answer",
                        new CommentDislikeApi.Callback<Void>() {
                            @Override
                            public void onSuccess(Void o) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                ErrorToaster.show(context, e);
                            }
                        });
            } else if (-1 == likeState) {
                CommentDislikeApi.dislike(mComment._id, 0,
                        "answer",
                        new CommentDislikeApi.Callback<PostDisLike>() {
                            @Override
                            public void onSuccess(PostDisLike like) {
                            }

                            @Override
                            public void onError(Throwable e) {
                                ErrorToaster.show(context, e);
                            }
                        });
            }
        }
    }
}

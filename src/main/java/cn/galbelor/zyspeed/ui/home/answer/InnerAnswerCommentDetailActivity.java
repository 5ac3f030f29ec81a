package cn.galbelor.zyspeed.ui.home.answer;

import cn.galbelor.zyspeed.ui.post.postdetail.InnerCommentDetailActivity;

/**
 * The replies to a comment of an answer. Only the kind is here yet: the page comes with the
 * answer screens.
 */
public class InnerAnswerCommentDetailActivity extends InnerCommentDetailActivity {
}

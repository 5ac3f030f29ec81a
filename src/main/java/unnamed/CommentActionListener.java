/*
 * Callbacks from the comment list: tap and long press carry the comment, and a tap also carries
 * its position.
 */
package unnamed;

import cn.galbelor.zyspeed.background.data.Comment;

/**
 * What the post detail's comment list reports to its controller: a tap on a comment, a long press
 * on one, and a tap on the empty list.
 */
public interface CommentActionListener {
    void onCommentClick(Comment comment, int position);

    void onCommentLongClick(Comment comment);

    void onEmptyClick();
}

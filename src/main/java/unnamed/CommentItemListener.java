/*
 * The contract a comment row's owner implements to react to taps, long presses and the view-all
 * row.
 */
package unnamed;

import cn.galbelor.zyspeed.background.data.Comment;

/**
 * What a comment row reports: a tap (with its position), a long press, and a tap on the "view
 * all" row under a list.
 */
public interface CommentItemListener {
    void onItemClick(Comment comment, int position);

    void onItemLongClick(Comment comment);

    void onViewAllClick();
}

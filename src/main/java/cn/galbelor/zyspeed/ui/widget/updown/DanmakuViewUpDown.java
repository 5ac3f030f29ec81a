/*
 * Holds one vote and the like count for a danmaku on the shared arrow row. setData binds them and
 * the listener and redraws without notifying.
 */
package cn.galbelor.zyspeed.ui.widget.updown;

import android.content.Context;
import android.util.AttributeSet;

import unnamed.NumberFormatUtil;

/**
 * A danmaku's up and down votes: up arrow, like count, down arrow. A vote is cast once: a tap
 * while none is cast casts it, the count follows (up +1, down -1) and the listener hears it;
 * every press is told to onPress, isFirstTime while no vote was cast.
 */
public class DanmakuViewUpDown extends UpDownView {

    public interface OnVoteListener {
        /**
         * type: 1 up, -1 down; count: the like count now shown.
         */
        void onVote(int type, int count, boolean show);

        void onPress(boolean isFirstTime);
    }

    private int liked;
    private int likes;
    private OnVoteListener listener;

    public DanmakuViewUpDown(Context context) {
        this(context, null);
    }

    public DanmakuViewUpDown(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int liked, int likes, OnVoteListener listener) {
        this.liked = liked;
        this.likes = likes;
        this.listener = listener;
        refresh();
    }

    private void refresh() {
        upArrow.setSelected(liked == 1);
        downArrow.setSelected(liked == -1);
        // Unlike the post and comment rows, a zero count shows as a formatted number rather than a
        // label.
        countView.setText(NumberFormatUtil.formatCount(likes));
    }

    @Override
    protected void vote(int direction) {
        boolean firstTime = liked == 0;
        if (listener != null) {
            listener.onPress(firstTime);
        }
        // Once a vote is cast, later taps only reach onPress(false), and the vote and count never
        // change again through this view.
        if (!firstTime) {
            return;
        }
        liked = direction;
        // Example: likes 7, down tapped while unvoted: likes becomes 6, liked -1, then onVote(-1,
        // 6, true).
        likes += direction;
        refresh();
        if (listener != null) {
            listener.onVote(direction, likes, true);
        }
    }
}

/*
 * Keeps the post's vote and count and redraws the shared arrow row from them. On a tap it asks
 * ActionGuard, applies the cast, take-back or switch, then reports the new state.
 */
package cn.galbelor.zyspeed.ui.widget.updown;

import android.content.Context;
import android.util.AttributeSet;

import cn.galbelor.zyspeed.R;

import unnamed.ActionGuard;
import unnamed.DialogHost;
import unnamed.NumberFormatUtil;
import unnamed.ResourceHelper;

/**
 * A post's up and down votes: an up arrow, the count and a down arrow. Tapping a vote casts it,
 * tapping it again takes it back, tapping the other one switches; the count follows (up +1, down
 * -1). The listener hears each change, which a guest cannot make.
 */
public class PostItemUpDownView extends UpDownView {

    public interface OnUpDownListener {
        /**
         * liked: 1 up, -1 down, 0 none, as it is now; count as shown now.
         */
        void onUpDown(int liked, int count);
    }

    private int liked;
    private int count;
    private OnUpDownListener listener;

    public PostItemUpDownView(Context context) {
        this(context, null);
    }

    public PostItemUpDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the state and listener and redraws without calling the listener; only vote reports
     * changes.
     */
    public void setLikeState(int liked, int count, OnUpDownListener listener) {
        this.liked = liked;
        this.count = count;
        this.listener = listener;
        refreshState();
    }

    /**
     * Shows the vote and count held now.
     */
    public void refreshState() {
        upArrow.setSelected(liked == 1);
        downArrow.setSelected(liked == -1);
        // A zero count shows a label instead of a number, and the count's colour follows the vote.
        countView.setText(count == 0 ? "顶" : NumberFormatUtil.formatCount(count));
        countView.setTextColor(ResourceHelper.getInstance().getColor(
                liked == 1 ? R.color.CH_1 : liked == -1 ? R.color.CH_2 : R.color.CT_3));
    }

    @Override
    protected void vote(int direction) {
        // The guard is asked with 1 for up and 2 for down; if it refuses, nothing changes.
        if (!ActionGuard.check(DialogHost.getActivity(getContext()), "post_updown", direction == 1 ? 1 : 2, -1)) {
            return;
        }
        // Example: liked 1, count 10, tap down: count += -1 - 1, giving 8 and liked -1. Tapping
        // down again gives count 9 and liked 0.
        if (liked == direction) {
            liked = 0;
            count -= direction;
        } else {
            // Switching sides undoes the other vote as well.
            count += direction - liked;
            liked = direction;
        }
        refreshState();
        if (listener != null) {
            listener.onUpDown(liked, count);
        }
    }
}

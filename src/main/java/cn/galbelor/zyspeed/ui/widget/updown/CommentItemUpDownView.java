/*
 * Keeps the member's vote on a comment (1, -1 or 0) and its net count, shows them on the shared
 * arrow row, and reports every change to an UpDownAction. Callers bind state with bindState, or
 * with bind, which adapts an OnVoteChangeListener; cancelLike applies a like removed elsewhere. A
 * tap goes through vote, which asks ActionGuard before changing anything, then refreshes and
 * notifies with sendRequest true.
 */
package cn.galbelor.zyspeed.ui.widget.updown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.galbelor.zyspeed.R;

import unnamed.ActionGuard;
import unnamed.DialogHost;
import unnamed.NumberFormatUtil;
import unnamed.ResourceHelper;

/**
 * A comment's like and dislike: an up arrow, the count and a down arrow. Tapping a side casts it
 * (the owner sends it), tapping it again takes it back, the other side switches; the count counts
 * likes less dislikes. A long press on the count lists who liked, one on the down arrow who
 * disliked. A guest cannot vote.
 */
public class CommentItemUpDownView extends UpDownView {

    public interface UpDownAction {
        void openLikedUsers(boolean upOrDown);

        /**
         * liked: 1 like, -1 dislike, 0 none; sendRequest: whether the change is the member's own,
         * to be sent.
         */
        void updateLikeState(int liked, int likeCount, boolean sendRequest);
    }

    /**
     * For a row that keeps the vote itself (an ad's row): fromServer is false for the member's own
     * taps.
     */
    public interface OnVoteChangeListener {
        void onVoteChanged(int vote, int count, boolean fromServer);

        void onToggled(boolean up);
    }

    /**
     * The vote and count change only through bindState, cancelLike and vote, and each of these
     * calls refresh afterwards.
     */
    private int liked;
    private int count;
    private UpDownAction action;
    private String refer;

    public CommentItemUpDownView(Context context) {
        this(context, null);
    }

    public CommentItemUpDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        countView.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (action != null) {
                    action.openLikedUsers(true);
                }
                return true;
            }
        });
        // Returning true consumes the long press, so the arrow's tap vote does not also fire on
        // release.
        downArrow.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (action != null) {
                    action.openLikedUsers(false);
                }
                return true;
            }
        });
    }

    /**
     * Where the view is shown, for the guard's record.
     */
    public void setRefer(String refer) {
        this.refer = refer;
    }

    public void bindState(int liked, int count, UpDownAction action) {
        this.liked = liked;
        this.count = count;
        this.action = action;
        refresh();
    }

    /**
     * The adapter ignores openLikedUsers, so long presses do nothing for views bound this way. It
     * turns sendRequest into fromServer by negation: a tap arrives as false, cancelLike as true.
     */
    public void bind(int liked, int count, final OnVoteChangeListener listener) {
        bindState(liked, count, new UpDownAction() {
            @Override
            public void openLikedUsers(boolean upOrDown) {
            }

            @Override
            public void updateLikeState(int liked, int likeCount, boolean sendRequest) {
                listener.onVoteChanged(liked, likeCount, !sendRequest);
            }
        });
    }

    /**
     * The member's like was taken back elsewhere: shows it and tells the owner, sending nothing.
     */
    public void cancelLike() {
        // Only a cast like is undone, so a second call, or one made with no vote or with a
        // dislike, changes nothing.
        if (liked != 1) {
            return;
        }
        liked = 0;
        count--;
        refresh();
        if (action != null) {
            action.updateLikeState(liked, count, false);
        }
    }

    private void refresh() {
        upArrow.setSelected(liked == 1);
        downArrow.setSelected(liked == -1);
        countView.setText(count == 0 ? "赞" : NumberFormatUtil.formatCount(count));
        countView.setTextColor(ResourceHelper.getInstance().getColor(
                liked == 1 ? R.color.CH_1 : liked == -1 ? R.color.CH_2 : R.color.CT_3));
    }

    @Override
    protected void vote(int direction) {
        // If the check refuses, the vote, the count and the display stay untouched.
        if (!ActionGuard.check(DialogHost.getActivity(getContext()), refer, direction == 1 ? 3 : 4, -1)) {
            return;
        }
        // Example: liked -1, count 3, tap up: the else branch adds 1 - (-1) = 2, giving count 5
        // and liked 1. Tapping up again clears the vote and subtracts 1, giving count 4.
        if (liked == direction) {
            liked = 0;
            count -= direction;
        } else {
            count += direction - liked;
            liked = direction;
        }
        refresh();
        if (action != null) {
            action.updateLikeState(liked, count, true);
        }
    }
}

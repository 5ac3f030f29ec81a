/*
 * Holds one vote and a signed count for a video and draws the count's magnitude on the shared row.
 * bindLikeState sets the vote, count and listener without notifying, and the getters expose the
 * current values.
 */
package cn.galbelor.zyspeed.ui.widget.updown;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import unnamed.ActionGuard;
import unnamed.DialogHost;
import unnamed.NumberFormatUtil;

/**
 * A video's up and down votes: an up arrow, the count and a down arrow. The count is the likes,
 * or, without likes, the dislikes as a negative number. A vote is cast once: tapping an arrow
 * while none is cast casts it and the count follows (up +1, down -1); the listener hears it,
 * enabled only for a vote just cast. Tapping the count shows who voted.
 */
public class VideoUpDownView extends UpDownView {

    public interface Listener {
        void onShowUsers(boolean isUp);

        /**
         * likeStatus: 1 up, -1 down; likeCount: the count now shown.
         */
        void onVote(int likeStatus, int likeCount, boolean enabled);
    }

    private int liked;
    private int count;
    private Listener listener;

    public VideoUpDownView(Context context) {
        this(context, null);
    }

    public VideoUpDownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        countView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A zero count opens nothing; a positive one asks for the up voters, a negative
                // one for the down voters.
                if (count != 0 && listener != null) {
                    listener.onShowUsers(count > 0);
                }
            }
        });
    }

    public void bindLikeState(int liked, int count, Listener listener) {
        this.liked = liked;
        this.count = count;
        this.listener = listener;
        refresh();
    }

    public int getLiked() {
        return liked;
    }

    public int getCount() {
        return count;
    }

    private void refresh() {
        upArrow.setSelected(liked == 1);
        downArrow.setSelected(liked == -1);
        // The sign is dropped for display, so a count of -4 shows the same as 4.
        countView.setText(count == 0 ? "顶" : NumberFormatUtil.formatCount(Math.abs(count)));
    }

    @Override
    protected void vote(int direction) {
        // With a vote already cast, a tap only reports the existing state with enabled false and
        // never reaches the guard.
        if (liked != 0) {
            if (listener != null) {
                listener.onVote(liked, count, false);
            }
            return;
        }
        if (!ActionGuard.check(DialogHost.getActivity(getContext()), "video_updown", direction == 1 ? 1 : 2, -1)) {
            return;
        }
        liked = direction;
        if (direction == 1) {
            // Examples: count -3, up: max(0, -3) + 1 = 1. Count 5, down: stays 5, since likes are
            // shown. Count -3, down: -4. Count 0, down: -1.
            count = Math.max(0, count) + 1;
        } else if (count <= 0) {
            count = Math.min(0, count) - 1;
        }
        refresh();
        if (listener != null) {
            listener.onVote(liked, count, true);
        }
    }
}

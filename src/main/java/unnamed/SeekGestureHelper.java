/*
 * Classifies a touch sequence once, on the first move past the system touch slop, as a horizontal
 * seek or a vertical drag, and keeps that choice until the next down. While seeking it reports
 * every move to the callback and claims the events.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.izuiyou.common.base.BaseApplication;

/**
 * Turns a sideways drag over a video into a seek: the callback hears the start, each move (the
 * distance from where the finger went down, and whether the last move went forward) and the end.
 * A drag that starts mostly vertical is not a seek.
 */
public class SeekGestureHelper {

    public interface Callback {
        void onSeekMove(float distance, boolean fastForward);

        void onSeekStart();

        void onSeekEnd();
    }

    private final Callback callback;
    private final int touchSlop = ViewConfiguration.get(BaseApplication.getAppContext()).getScaledTouchSlop();
    private float downX;
    private float downY;
    private float lastX;
    private boolean seeking;
    private boolean vertical;

    public SeekGestureHelper(Callback callback) {
        this.callback = callback;
    }

    /**
     * True while the touches are taken as a seek.
     */
    public boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new down resets the state and returns false, so the touch is not claimed
                // before it is classified.
                downX = lastX = event.getX();
                downY = event.getY();
                seeking = false;
                vertical = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (!seeking && !vertical) {
                    // Example with a slop of 8: dx 10 and dy 3 starts a seek; dx 5 and dy 12 marks
                    // it vertical; dx 6 and dy 6 decides nothing yet.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                        seeking = true;
                        callback.onSeekStart();
                    } else if (Math.abs(dy) > touchSlop) {
                        vertical = true;
                    }
                }
                if (seeking) {
                    // The distance is the total from the down point; the direction compares with
                    // the previous move, and no motion counts as forward.
                    callback.onSeekMove(dx, event.getX() >= lastX);
                    lastX = event.getX();
                }
                return seeking;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (seeking) {
                    seeking = false;
                    callback.onSeekEnd();
                    return true;
                }
                return false;
            default:
                // Other actions, such as extra pointers, keep the current claim.
                return seeking;
        }
    }
}

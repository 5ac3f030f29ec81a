/*
 * Records where a touch went down. On lift, it reports a mostly vertical move longer than the
 * touch slop to the listener as a swipe.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Tells a listener of vertical swipes over the views it is attached to (a panel swiped down to
 * close).
 */
public class GestureHelper {

    public interface Listener {
        /**
         * up: the finger went up; distance: how far, in pixels.
         */
        void onSwipe(boolean up, float distance);
    }

    private Listener listener;
    /**
     * Down point of the current touch. One pair is shared by every view attached to this helper.
     */
    private float downY;
    private float downX;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Watches the view's touches; the view's own handling goes on.
     */
    public void attach(final View view) {
        // Touch slop in pixels for this view's display; moves no longer than this count as taps.
        final int slop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                    downY = event.getY();
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    float dy = event.getY() - downY;
                    // Example: down at y 500, up at y 300, with x moved 40. dy is -200, which is
                    // longer than 40 and longer than the slop, so the call is onSwipe(true, 200).
                    if (listener != null && Math.abs(dy) > slop && Math.abs(dy) > Math.abs(event.getX() - downX)) {
                        listener.onSwipe(dy < 0, Math.abs(dy));
                    }
                }
                // Returning false leaves the event to the view's own touch handling.
                return false;
            }
        });
    }

    public void release() {
        // Stops the callbacks; the touch listeners stay on the views.
        listener = null;
    }
}

/*
 * Reports press down, move and up, plus horizontal swipes, to an optional listener, after the
 * children have handled each event. A swipe is judged on release by the raw horizontal distance
 * from the down point.
 */
package cn.galbelor.zyspeed.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchListenerLayout extends LinearLayout {

    public interface PressListener {

        void onPressDown();

        void onPressUp();

        void onPressMove();

        /**
         * 向左滑动
         */
        void onSwipeLeft();

        void onSwipeRight();
    }

    private float touchStartX;
    private PressListener pressListener;

    public TouchListenerLayout(Context context) {
        super(context);
    }

    public TouchListenerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchListenerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Without a listener, dispatch is plain LinearLayout behaviour.
        if (pressListener == null) {
            return super.dispatchTouchEvent(ev);
        }

        boolean consumed = super.dispatchTouchEvent(ev);

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                pressListener.onPressDown();
                touchStartX = ev.getRawX();
                // Returning true on down keeps the later events of the gesture coming here even
                // when no child consumed the down.
                return true;

            case MotionEvent.ACTION_UP:
                pressListener.onPressUp();
                // touchStartX is reused to hold the total raw x travel, in pixels rather than dp:
                // a down at 100 and an up at 300 give 200 > 140, so onSwipeRight fires. Cancel is
                // not reported.
                touchStartX = ev.getRawX() - touchStartX;
                if (touchStartX > 140) {
                    pressListener.onSwipeRight();
                }
                if (touchStartX < -140) {
                    pressListener.onSwipeLeft();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                pressListener.onPressMove();
                break;
        }

        return consumed;
    }

    /**
     * 按下手指
     */
    public void setOnPressListener(PressListener listener) {
        pressListener = listener;
    }

}

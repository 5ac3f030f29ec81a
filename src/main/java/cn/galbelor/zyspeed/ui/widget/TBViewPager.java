/*
 * A ViewPager subclass whose paging can be switched off, which turns IllegalArgumentException and
 * ArrayIndexOutOfBoundsException from the superclass touch handling into "not handled". It reports
 * each intercepted event to an optional listener and never intercepts the first move after a down.
 * Setting an adapter also sets a dim amount on the hint controller of the hosting activity.
 */
package cn.galbelor.zyspeed.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.MotionEvent;

import unnamed.HintController;
import unnamed.HintControllers;
import unnamed.ThemedViewPager;

public class TBViewPager extends ThemedViewPager {

    // touch事件监听
    public interface TouchListener {
        void onTouch(MotionEvent event);
    }

    private TouchListener touchListener;
    // 是否允许左右滑动
    private boolean touchEnabled = true;
    // 每次按下后的第一个移动事件不拦截
    private boolean moveHandled = false;

    public TBViewPager(Context context) {
        super(context);
    }

    public TBViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        super.setAdapter(adapter);

        Context context = getContext();
        // The controller lookup happens only when the context is an Activity itself; wrapped
        // contexts skip it.
        if (!(context instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) context;
        HintController controller = HintControllers.get(activity);

        if (controller != null) {
            controller.setDimAmount(0.15f);
        }
    }

    public void enableTouch() {
        touchEnabled = true;
        // In disableTouch the cancel is sent while touch is still enabled, so the superclass sees
        // it and ends any drag in progress before events start being refused.
        cancelTouch();
    }

    public void disableTouch() {
        cancelTouch();
        touchEnabled = false;
    }

    // 让touch事件的序列以取消事件结束
    private void cancelTouch() {
        long now = SystemClock.uptimeMillis();
        // A synthetic cancel at (0, 0), whose down time and event time are both now, ends the
        // current touch sequence for the pager and its children.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        dispatchTouchEvent(event);
        event.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            try {
                // These two exceptions are swallowed and reported as unhandled, so the gesture
                // continues without crashing.
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        if (touchListener != null) {
            // The listener sees every event reaching interception, even when paging is disabled.
            touchListener.onTouch(ev);
        }

        if (touchEnabled) {
            try {
                switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        moveHandled = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The first move after each down is never intercepted, giving children a
                        // chance to claim the gesture; the superclass only sees later moves.
                        if (!moveHandled){
                            moveHandled = true;
                            return  false;
                        }
                        break;
                }
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return false;
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }
}

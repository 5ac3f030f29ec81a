/*
 * setSeekBar picks the bar. onTouchEvent rewrites each event that reaches this layout into the
 * bar's coordinates and feeds it to the bar. When there is no bar, or the bar is disabled, it
 * falls back to RelativeLayout's own handling.
 */
package cn.galbelor.zyspeed.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

/**
 * Widens a seek bar's touch area to the whole layout: a touch anywhere on it goes to the seek
 * bar at the same height as the bar, so a thin bar is easy to drag.
 */
public class AmplifyTouchSeekBarLayout extends RelativeLayout {
    private SeekBar seekBar;
    private final Rect bounds = new Rect();

    public AmplifyTouchSeekBarLayout(Context context) {
        this(context, null);
    }

    public AmplifyTouchSeekBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (seekBar == null || !seekBar.isEnabled()) {
            return super.onTouchEvent(event);
        }
        seekBar.getHitRect(bounds);
        // The hit rect is in this layout's coordinates, so subtracting its left edge gives the
        // bar's own x. Example: with the bar's left edge at 40, a touch at x 100 becomes 60. y is
        // always half the bar's height, so a touch far above the bar still moves it.
        float x = event.getX() - bounds.left;
        float y = bounds.height() / 2f;
        MotionEvent forwarded = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
                event.getAction(), x, y, event.getMetaState());
        boolean handled = seekBar.onTouchEvent(forwarded);
        // The copy comes from MotionEvent's pool and must go back to it; the original event stays
        // with the framework.
        forwarded.recycle();
        return handled;
    }
}

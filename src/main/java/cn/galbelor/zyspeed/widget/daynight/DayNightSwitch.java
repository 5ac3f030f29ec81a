/*
 * Draws a pill-shaped switch whose whole look is driven by one progress field, value, running from
 * 0 for the day look to 1 for the night look. A click calls toggle, which flips checked, notifies
 * the ToggleListener and starts a ValueAnimator. Each animation frame writes value, reports it to
 * the ProgressListener and triggers a redraw. onDraw derives every layer from value: the
 * backgrounds cross-fade, the sun and moon slide and fade, and the clouds fade and shift.
 * setChecked sets value directly, without animation.
 */
package cn.galbelor.zyspeed.widget.daynight;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import cn.galbelor.zyspeed.R;

import unnamed.ProgressListener;
import unnamed.ToggleListener;

public class DayNightSwitch extends View implements Animator.AnimatorListener {

    /**
     * Set while a toggle animation runs so further toggles are ignored; it is cleared in
     * onAnimationEnd.
     */
    private boolean animating = false;

    private GradientDrawable gradientBackground;
    private BitmapDrawable darkBackground;
    private BitmapDrawable sunImage;
    private BitmapDrawable moonImage;
    private BitmapDrawable cloudsImage;

    private ToggleListener listener;
    private ProgressListener animListener;
    /**
     * Progress from 0 (day look) to 1 (night look); onDraw reads only this, not checked, to place
     * and fade every layer.
     */
    private float value;
    private boolean checked;
    /**
     * Animation length in milliseconds, 500 by default; it is read when each animation starts, so
     * setDuration affects only later toggles.
     */
    private int duration;

    public DayNightSwitch(Context context) {
        this(context, null, 0);
    }

    public DayNightSwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DayNightSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Lets onDraw run for this View.
        setWillNotDraw(false);
        value = 0;
        checked = false;
        duration = 500;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // Day background: a left-to-right two-color gradient, rounded into a pill in onDraw.
        gradientBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
                new int[]{Color.parseColor("#BB149EFF"), Color.parseColor("#99149EFF")});
        gradientBackground.setGradientType(GradientDrawable.RECTANGLE);

        // Images are loaded once here and reused; onDraw only resets their bounds and alpha on
        // each frame, so these casts require the resources to be bitmaps.
        darkBackground = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.dark_background);
        sunImage = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.img_sun);
        moonImage = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.img_moon);
        cloudsImage = (BitmapDrawable) getContext().getResources().getDrawable(R.drawable.img_clouds);
    }

    /**
     * Flips checked and gives the listener the new state at once, before any frame is drawn, then
     * animates value toward it; calls made during an animation are dropped, so rapid clicks can't
     * flip the state twice mid-animation.
     */
    public void toggle() {
        if (!animating) {
            animating = true;
            checked = !checked;
            if (listener != null) {
                listener.onToggle(checked);
            }
            startAnimation();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Distance a square with sides equal to the height can slide across the view; for example,
        // a 200x80 view gives 120.
        int horTranslate = getWidth() - getHeight();
        darkBackground.setBounds(0, 0, getWidth(), getHeight());
        // The night background fades in as value rises: at value 0.5 it gets alpha 127 while the
        // gradient below gets 255 - 127 = 128, so the two cross-fade.
        darkBackground.setAlpha((int) (value * 255));
        darkBackground.draw(canvas);

        //绘制太阳背景
        gradientBackground.setCornerRadius(getHeight() / 2);
        gradientBackground.setBounds(0, 0, getWidth(), getHeight());
        gradientBackground.setAlpha(255 - (int) (value * 255));
        gradientBackground.draw(canvas);

        //绘制月亮
        moonImage.setBounds(horTranslate - (int) (value * horTranslate), 0,
                getWidth() - (int) (value * horTranslate), getHeight());
        moonImage.setAlpha((int) (value * 255));
        moonImage.getBitmap();
        sunImage.setBounds(horTranslate - (int) (value * horTranslate), 0,
                getWidth() - (int) (value * horTranslate), getHeight());
        sunImage.setAlpha(255 - (int) (value * 255));
        // The sun is drawn after the moon so it sits on top while the two cross-fade.
        moonImage.draw(canvas);
        sunImage.draw(canvas);
        moonImage.setAlpha((int) (value * 255));

        int cloudAlpha = 0;
        //绘制云朵
        if (value <= 0.5) {
            cloudAlpha = 255 - (int) (value * 2 * 255);
        }
        cloudsImage.setAlpha(cloudAlpha);
        // Clouds also shift left from half the height to 0; with height 80 the square spans
        // 40..120 at value 0 and 0..80 at value 1.
        int bounceLeft = (int) (getHeight() / 2 - value * (getHeight() / 2));
        cloudsImage.setBounds(bounceLeft, 0, getHeight() + bounceLeft, getHeight());
        cloudsImage.draw(canvas);
    }

    /**
     * The direction comes from value, not checked: only a value of exactly 1 runs 1 to 0, and
     * anything else runs 0 to 1. This matches checked because value rests at 0 or 1 after a
     * finished animation or setChecked.
     */
    private void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        if (value == 1) {
            animator.setFloatValues(1, 0);
        }
        animator.setDuration(duration);
        // Registers this view so onAnimationEnd clears animating.
        animator.addListener(this);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the eased value, reports it, and invalidates so onDraw
                // repaints with it.
                value = (float) animation.getAnimatedValue();
                if (animListener != null) {
                    animListener.onProgress(value);
                }
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    public void onAnimationStart(Animator animation) {
        if (animListener != null) {
            animListener.onStart();
        }
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Reopens toggle for the next click.
        animating = false;
        if (animListener != null) {
            animListener.onStop();
        }
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    /**
     * Jumps straight to the end state with no animation, leaving value at exactly 0 or 1 so the
     * next toggle animates from there; the listener hears about it only when needNotify is true.
     */
    public void setChecked(boolean checked, boolean needNotify) {
        this.checked = checked;
        value = checked ? 1 : 0;
        invalidate();
        if (listener != null && needNotify) {
            listener.onToggle(checked);
        }
    }

    public void setListener(ToggleListener listener) {
        this.listener = listener;
    }

    public void setAnimListener(ProgressListener listener) {
        this.animListener = listener;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}

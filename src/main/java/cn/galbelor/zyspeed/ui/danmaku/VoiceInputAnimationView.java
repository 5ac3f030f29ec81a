/*
 * Draws a pulsing voice-input indicator: a circle that grows and fades, followed by two rings that
 * expand and fade in turn. An endless two-second Animation turns its interpolated time into
 * progress from 0 to 100 and invalidates the view. onDraw picks each layer's alpha and scale from
 * that progress while the animation has not ended. startPulse() and stopPulse() attach and clear
 * the animation, and onSizeChanged centres the base bounds.
 */
package cn.galbelor.zyspeed.ui.danmaku;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import cn.galbelor.zyspeed.R;

import unnamed.DensityUtil;

public class VoiceInputAnimationView extends View {

    private int progress;
    private Rect circleBounds = new Rect();
    private Rect ringBounds = new Rect();

    private Drawable circleDrawable;
    private Drawable ringDrawable;
    private Drawable outerRingDrawable;

    /**
     * Maps interpolated time to whole percent, so 0.5 gives progress 50, and requests a redraw for
     * every step.
     */
    private Animation mAnimation = new Animation() {
        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            progress = (int) (interpolatedTime * 100);
            invalidate();
        }
    };

    public VoiceInputAnimationView(Context context) {
        this(context, null);
    }

    public VoiceInputAnimationView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VoiceInputAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        mAnimation.setDuration(2000);
        mAnimation.setRepeatCount(Animation.INFINITE);
        final Resources resources = context.getResources();
        circleDrawable = resources.getDrawable(R.drawable.voice_anim_circle);
        ringDrawable = resources.getDrawable(R.drawable.voice_anim_ring);
        outerRingDrawable = resources.getDrawable(R.drawable.voice_anim_ring);
    }

    /**
     * Attaches the looping animation to this view, which drives applyTransformation while it runs.
     */
    public void startPulse() {
        startAnimation(mAnimation);
    }

    public void stopPulse() {
        clearAnimation();
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        // Centres each drawable at its intrinsic size: width 200 with a 80 px circle gives left
        // 60.
        int left = (width - circleDrawable.getIntrinsicWidth()) / 2;
        int top = (height - circleDrawable.getIntrinsicHeight()) / 2;
        circleBounds.set(left, top,
                left + circleDrawable.getIntrinsicWidth(),
                top + circleDrawable.getIntrinsicHeight());

        left = (width - ringDrawable.getIntrinsicWidth()) / 2;
        top = (height - ringDrawable.getIntrinsicHeight()) / 2;
        ringBounds.set(left, top,
                left + ringDrawable.getIntrinsicWidth(),
                top + ringDrawable.getIntrinsicHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!mAnimation.hasEnded()) {
            drawRings(canvas, progress);
        }
    }

    /**
     * The layers overlap in time: circle over 0–60, inner ring over 16–70, outer ring over 30–100.
     */
    private void drawRings(Canvas canvas, int progress) {

        if (progress <= 60) {
            float action = progress / 60f;
            // Alpha falls from 255 at progress 0 to 0 at 60, while the factor passed to scaleRect
            // rises from 0.7 to about 2.4.
            circleDrawable.setAlpha((int) ((1.0f - action) * 255));
            circleDrawable.setBounds(DensityUtil.scaleRect(circleBounds, progress / 35.3f + .7f));
            circleDrawable.draw(canvas);
        }

        if (16 <= progress && progress <= 70) {
            float action = (progress - 16);
            // action runs 0–54, so alpha goes from about 178 down to 0 and the scale factor from 0
            // to 1.
            ringDrawable.setAlpha((int) ((.7f - (action / 77f)) * 255));
            ringDrawable.setBounds(DensityUtil.scaleRect(ringBounds, action / 54f));
            ringDrawable.draw(canvas);
        }

        if (30 <= progress) {
            float action = (progress - 30);
            // action runs 0–70, so alpha goes from about 178 to 0 and the factor from 0 to 1. It
            // uses the same centred ring bounds as the inner ring.
            outerRingDrawable.setAlpha((int) ((.7f - (action / 100f)) * 255));
            outerRingDrawable.setBounds(DensityUtil.scaleRect(ringBounds, action / 70f));
            outerRingDrawable.draw(canvas);
        }
    }
}

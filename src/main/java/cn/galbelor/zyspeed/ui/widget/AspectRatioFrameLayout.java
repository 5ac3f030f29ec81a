/*
 * Sizes itself to a set width-to-height ratio. setAspectRatio stores the ratio and asks for a new
 * layout only when it changes. onMeasure measures as usual, shrinks the side that is too long,
 * then measures again with exact sizes so the children follow.
 */
package cn.galbelor.zyspeed.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that takes the largest size of the given width-to-height ratio within what its parent
 * offers (a video's picture); 0 keeps the offered size.
 */
public class AspectRatioFrameLayout extends FrameLayout {
    private float aspectRatio;

    public AspectRatioFrameLayout(Context context) {
        this(context, null);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(float aspectRatio) {
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio;
            requestLayout();
        }
    }

    public float getAspectRatio() {
        return aspectRatio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A zero, negative, infinite or NaN ratio keeps the normal measurement.
        if (aspectRatio <= 0 || Float.isInfinite(aspectRatio) || Float.isNaN(aspectRatio)) {
            return;
        }
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // A zero side would give a zero or infinite ratio below, so such a size is kept.
        if (width == 0 || height == 0) {
            return;
        }
        // Example: offered 1080×1920 with ratio 16/9 (about 1.78), 0.5625 is not above it, so
        // height becomes 1080/1.78, about 607. Offered 1920×1080 with ratio 1, width becomes 1080.
        if (width / (float) height > aspectRatio) {
            width = (int) (height * aspectRatio);
        } else {
            height = (int) (width / aspectRatio);
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

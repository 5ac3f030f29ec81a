/*
 * Inflates the load-more layout into itself and starts an endless spin on its imgRefreshing child
 * as soon as the view is built. All three constructors run the same init, and nothing here stops
 * the animation.
 */
package cn.galbelor.zyspeed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;

public class ViewLoadMoreFooter extends FrameLayout {

    private RotateAnimation refreshAnimation;

    public ViewLoadMoreFooter(Context context) {
        super(context);
        init();
    }

    public ViewLoadMoreFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewLoadMoreFooter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // attachToRoot is true, so the layout's views become children of this FrameLayout
        // directly.
        LayoutInflater.from(getContext()).inflate(R.layout.view_load_more, this, true);
        // Pivots at half the view's own width and height, so the image turns about its centre, one
        // full 0 to 360 degree turn per cycle.
        refreshAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setInterpolator(new LinearInterpolator());
        // With a linear interpolator, 1000 ms per turn is a constant 360 degrees per second,
        // repeating until the view is gone.
        refreshAnimation.setDuration(1000);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
        View imgRefreshing = findViewById(R.id.imgRefreshing);
        imgRefreshing.startAnimation(refreshAnimation);

    }
}

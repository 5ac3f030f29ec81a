/*
 * A pull-to-refresh header for PtrFrameLayout showing a frame animation on a background color.
 * applySkin reloads the color and the animation drawable and keeps the AnimationDrawable; reset
 * and refresh-prepare both re-apply the skin and stop the animation. The animation starts when a
 * drag with status 2 moves past the refresh offset and stops when it moves back; refresh complete
 * stops it too.
 */
package unnamed;

import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galbelor.zyspeed.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import skin.support.widget.SkinCompatSupportable;

public class LoadingRefreshHeader extends LinearLayout implements PtrUIHandler, SkinCompatSupportable {

    private ImageView icon;
    private AnimationDrawable animation;

    private int backgroundColorRes;

    public LoadingRefreshHeader(Context context) {
        this(context, 0);
    }

    public LoadingRefreshHeader(Context context, int backgroundColorRes) {
        super(context);
        init(context);
        // Stored after init; only applySkin reads it, and init does not call applySkin.
        this.backgroundColorRes = backgroundColorRes;
    }

    private void init(Context context) {
        icon = new ImageView(context);

        // Full width and a fixed 53dp height, so the header's size does not depend on the
        // drawable.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dp2px(53));
        addView(icon, lp);

        icon.setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        stopAnimation();
    }

    private void stopAnimation() {
        // Re-applying the skin replaces the drawable, so the check below looks at the freshly
        // loaded animation.
        applySkin();
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        stopAnimation();
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {

    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {
        final int mOffsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = ptrIndicator.getCurrentPosY();
        final int lastPos = ptrIndicator.getLastPosY();

        // Only a crossing of the offset counts. With offset 100, a move from 105 to 95 stops the
        // animation, 95 to 105 starts it, and 90 to 95 does nothing.
        if (currentPos < mOffsetToRefresh && lastPos >= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                animation.stop();
            }
        } else if (currentPos > mOffsetToRefresh && lastPos <= mOffsetToRefresh) {
            if (isUnderTouch && status == 2) {
                animation.start();
            }
        }
    }


    @Override
    public void applySkin() {
        // A resource of 0 or below, as from the one-argument constructor, falls back to color BG.
        int bgRes = backgroundColorRes <= 0 ? R.color.BG : backgroundColorRes;
        int bgColor = ResourceHelper.getInstance().getColor(bgRes);
        Drawable drawable = ResourceHelper.getInstance().getDrawable(R.drawable.anim_recommend_refresh);
        icon.setBackgroundColor(bgColor);
        icon.setImageDrawable(drawable);
        // The cast requires anim_recommend_refresh to be an animation-list drawable.
        animation = (AnimationDrawable) icon.getDrawable();
    }
}

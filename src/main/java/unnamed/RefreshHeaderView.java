/*
 * Pull-to-refresh header for a PtrFrameLayout: an ImageView showing a frame animation over a
 * background colour. applySkin reloads both from ResourceHelper and refreshes the animation
 * reference. resetAnimation calls applySkin on reset and on prepare. onUIPositionChange starts the
 * animation when a touched pull passes the refresh offset and stops it when the pull falls back
 * below.
 */
package unnamed;

import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.galbelor.zyspeed.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

import skin.support.widget.SkinCompatSupportable;

/**
 * 下拉刷新头部样式
 */
public class RefreshHeaderView extends LinearLayout implements PtrUIHandler, SkinCompatSupportable {

    /**
     * Colour resource for the background. A value of 0 or less means R.color.BG is used.
     */
    private int bgColorRes;

    /**
     * Set only by applySkin, from the drawable it installs. It stays null until the first reset or
     * prepare.
     */
    private AnimationDrawable animation;
    private ImageView imageView;

    public RefreshHeaderView(Context context) {
        this(context, 0);
    }

    public RefreshHeaderView(Context context, int bgColorRes) {
        super(context);
        init(context);
        // init loads no colour, so bgColorRes can be set after it. The colour is read later, in
        // applySkin.
        this.bgColorRes = bgColorRes;
    }

    private void init(Context context) {
        imageView = new ImageView(context);
        // Full-width image at a fixed 53dp height, centred without scaling.
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(53.0F));
        addView(imageView, lp);

        imageView.setScaleType(ImageView.ScaleType.CENTER);
    }

    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {
        resetAnimation();
    }

    private void resetAnimation() {
        // Reloads skin resources first so a skin change since the last pull takes effect, then
        // stops any run left over.
        applySkin();
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {

    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
        resetAnimation();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
        if (animation != null && animation.isRunning()) {
            animation.stop();
        }
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte state,
                           PtrIndicator indicator) {
        final int offsetToRefresh = frame.getOffsetToRefresh();
        final int currentPos = indicator.getCurrentPosY();
        final int lastPos = indicator.getLastPosY();
        // Only crossings of the offset count. With an offset of 100, moving from 105 to 95 stops
        // the animation and moving from 98 to 105 starts it. Both require the pull to be under
        // touch with state 2.
        if (currentPos < offsetToRefresh && lastPos >= offsetToRefresh) {
            if (isUnderTouch && state == 2) {
                animation.stop();
            }
        } else if (currentPos > offsetToRefresh && lastPos <= offsetToRefresh) {
            if (isUnderTouch && state == 2) {
                animation.start();
            }
        }
    }

    @Override
    public void applySkin() {
        int color = ResourceHelper.getInstance().getColor(bgColorRes <= 0 ? R.color.BG : bgColorRes);
        Drawable drawable = ResourceHelper.getInstance().getDrawable(R.drawable.anim_topicdetail_recommend_refresh);
        imageView.setBackgroundColor(color);
        imageView.setImageDrawable(drawable);

        // Must follow setImageDrawable so the reference points at the drawable the view now shows.
        animation = (AnimationDrawable) imageView.getDrawable();
    }

}

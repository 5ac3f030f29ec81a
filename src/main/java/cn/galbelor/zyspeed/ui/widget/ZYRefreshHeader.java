/*
 * A SmartRefreshLayout pull header that shows a centred frame animation and translates with the
 * content. The background colour comes from ResourceHelper when attached and on every state
 * change. The animation drawable is reloaded on each state change and started only on entering
 * Refreshing; startAnimation and finishRefresh start and stop the current instance. Drag progress
 * callbacks are ignored.
 */
package cn.galbelor.zyspeed.ui.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.galbelor.zyspeed.R;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import unnamed.ResourceHelper;

public class ZYRefreshHeader extends RelativeLayout implements RefreshHeader {

    private ImageView animImage;
    private AnimationDrawable animDrawable;
    private RefreshKernel refreshKernel;

    public ZYRefreshHeader(Context context) {
        this(context, null);
    }

    public ZYRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZYRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        animImage = new ImageView(getContext());
        animImage.setScaleType(ImageView.ScaleType.CENTER);
        // The cast requires the resource to be an AnimationDrawable; CENTER keeps the frames at
        // their own size in the middle of the header.
        animDrawable = (AnimationDrawable) ResourceHelper.getInstance().getDrawable(R.drawable.anim_recommend_refresh);
        animImage.setImageDrawable(animDrawable);
        LayoutParams animParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        animParams.addRule(CENTER_IN_PARENT);
        addView(animImage, animParams);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Translate moves the header along with the content instead of keeping it fixed behind it.
        return SpinnerStyle.Translate;
    }

    @Override
    public void attachKernel(RefreshKernel kernel, int height, int maxDragHeight) {
        // The kernel is kept so onStateChanged can reapply the background colour later.
        this.refreshKernel = kernel;
        int color = ResourceHelper.getInstance().getColor(R.color.BG);
        this.refreshKernel.setHeaderBackground(this, color);
    }

    @Override
    public void startAnimation(RefreshLayout layout, int height, int maxDragHeight) {
        animDrawable.start();
    }

    @Override
    public int finishRefresh(RefreshLayout layout, boolean success) {
        animDrawable.stop();
        // Returning 0 asks the refresh layout to close the header without an extra delay.
        return 0;
    }

    @Override
    public void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState) {
        if (refreshKernel != null) {
            int color = ResourceHelper.getInstance().getColor(R.color.BG);
            refreshKernel.setHeaderBackground(this,color);
        }

        // A fresh drawable replaces the previous one on every state change, and it is started only
        // for Refreshing, so in other states the image stays unstarted.
        animDrawable = (AnimationDrawable) ResourceHelper.getInstance().getDrawable(R.drawable.anim_recommend_refresh);
        animImage.setImageDrawable(animDrawable);

        switch (newState) {
            case Refreshing:
                animDrawable.start();
                break;
        }
    }

    @Override
    public void releaseDrag(RefreshLayout layout, int height, int maxDragHeight) {

    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onDragMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

    }

    @Override
    public boolean supportsHorizontalDrag() {
        // Horizontal drag is not supported, so the header does not follow sideways finger
        // movement.
        return false;
    }

    @Override
    public void onDragFraction(float fraction, int maxDragHeight, int height) {

    }
}

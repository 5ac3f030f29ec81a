/*
 * Frame container that zooms its content between a thumbnail rectangle and a centred full-size
 * frame. startEnter and startExit only set status and animationPending, then invalidate. The next
 * dispatchDraw builds the start and end ZoomStates from the thumbnail, the screen size and
 * widthHeightRatio. It then paints contentView through a scale-and-translate matrix clipped to
 * currentState and launches playTransformAnimation. That ValueAnimator writes interpolated values
 * into currentState each frame; when it ends, status returns to STATE_NORMAL after an enter, or
 * the background turns transparent after an exit. The transitioning flag makes a second start call
 * a no-op until the running transition ends, and subclasses use animateDismiss to begin an exit
 * from an arbitrary frame.
 */
package com.jude.swipbackhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;

import unnamed.DebugLog;
import unnamed.SwipeBackUtil;

/**
 * Description:
 * Usage:
 * 核心布局，用来作为入场和出场动画布局的容器
 */
public class EnterAndExitZoomLayout extends FrameLayout {

    /**
     * Width over height of the content; compared with the thumbnail's own ratio to pick how the
     * start scale is fitted.
     */
    private float widthHeightRatio;         //宽高比
    /**
     * Size the content is assumed to have before scaling: the screen's short side by its long side
     * minus screenOffsetY.
     */
    private int contentWidth;
    private int contentHeight;
    /**
     * startState is the thumbnail frame, endState the fitted full frame, and currentState the
     * mutable frame dispatchDraw paints and the animator updates.
     */
    private ZoomState startState;
    private ZoomState endState;
    /**
     * Full frame kept by initStates; animateDismiss copies it as the base of a drag exit.
     */
    private ZoomState fullState;
    private ZoomState currentState;
    /**
     * The layout's Y on screen, measured in startEnter; subtracted from thumbRect and from the
     * screen's long side.
     */
    private int screenOffsetY;
    /**
     * Set by startEnter/startExit; the next dispatchDraw clears it by starting the animation.
     */
    private boolean animationPending;       //是否等待开始动画
    /**
     * Guards against overlapping transitions; cleared when the animation ends or is skipped.
     */
    private boolean transitioning;          //是否还在过渡动画中
    ValueAnimator animator;
    private Matrix matrix = new Matrix();
    private TransformListener transformListener;
    private Rect thumbRect;                  //预览图位置
    protected Status status = Status.STATE_NORMAL;
    public View contentView;

    /**
     * One frame of a transition: a clip rectangle (left, top, width, height) in layout
     * coordinates, a content scale and a background alpha from 0 to 255. copy is a field-by-field
     * clone.
     */
    public static class ZoomState implements Cloneable {
        public float left;

        public float top;

        public float width;

        public float height;

        public int alpha;

        public float scale;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        public ZoomState copy() {
            ZoomState copy = null;
            try {
                copy = (ZoomState) super.clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
            return copy;
        }
    }

    /**
     * The background is always black with the given alpha, clamped to 0–255 by applyAlpha.
     */
    public void setBackgroundAlpha(int alpha) {
        setBackgroundColor(applyAlpha(alpha, 0xFF000000));
    }

    public EnterAndExitZoomLayout(Context context) {
        this(context, null);
    }

    public EnterAndExitZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EnterAndExitZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // During transitions the children are not drawn normally; only contentView is painted by
        // hand through the current frame.
        if (status == Status.STATE_OUT || status == Status.STATE_IN){
            // States need a laid-out size, so they are built lazily here; until initStates
            // succeeds, the normal draw path is used.
            if (startState == null || endState == null || currentState == null) {
                initStates();
            }
            if (currentState == null){
                super.dispatchDraw(canvas);
                return;
            }
            setBackgroundAlpha(currentState.alpha);
            int c = canvas.getSaveCount();
            matrix.setScale(currentState.scale, currentState.scale);
            // The matrix centres the scaled content in the clip rectangle. Example: content
            // 1080x1920 at scale 0.5 is 540x960, and in a 540x540 frame dy = -(960 - 540) / 2 =
            // -210, cropping top and bottom equally.
            float dx = -(contentWidth * currentState.scale - currentState.width) / 2;
            float dy = -(contentHeight * currentState.scale - currentState.height) / 2;
            matrix.postTranslate(dx, dy);

            canvas.translate(currentState.left, currentState.top);
            canvas.clipRect(0, 0, currentState.width, currentState.height);
            canvas.concat(matrix);
            if (contentView != null) {
                contentView.draw(canvas);
            }
            canvas.restoreToCount(c);
            // The animation starts only after a frame has been drawn with valid states.
            if (animationPending) {
                DebugLog.i("VideoDrag", "dispatchDraw: " + status + "    开始动画");
                playTransformAnimation();
            }
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * 放大显示
     */
    public void startEnter() {
        if (transitioning) {
            return;
        }
        // Moves thumbRect from screen coordinates to coordinates relative to this layout before
        // the states are built.
        updateThumbOffset();
        transitioning = true;
        animationPending = true;
        status = Status.STATE_IN;
        invalidate();
    }

    /**
     * 缩小退出，退出效果时主动调用
     */
    public void startExit() {
        if (transitioning) {
            return;
        }
        transitioning = true;
        if (getScaleX() != 1){
            setScaleX(1);
            setScaleY(1);
        }
        animationPending = true;
        status = Status.STATE_OUT;

        invalidate();
    }

    /**
     * Takes effect only when the view's context is an Activity; the swipe-back callback does
     * nothing.
     */
    public void enableSwipeBack() {
        if (getContext() instanceof Activity) {
            SwipeBackUtil.setupSwipeBack(((Activity) getContext()), new SwipeBackUtil.Listener() {
                @Override
                public void onSwipeBack() {
                }
            });
        }
    }

    /**
     * 设置内容View，点击它时缩小退出
     * @param view
     */
    public void setContentView(View view) {
        // Clicking the content starts the exit zoom.
        this.contentView = view;
        this.contentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startExit();
            }
        });
    }

    /**
     * 设置预览缩略图的位置
     * 当传递Rect(0, 0, 0, 0)时，不播放过渡动画
     * @param rect
     */
    public void setThumbRect(Rect rect) {
        this.thumbRect = rect;
    }

    /**
     * 设置页面变换监听
     * @param listener
     */
    public void setOnTransformListener(TransformListener listener) {
        this.transformListener = listener;
    }

    public void setWidthAndHeightRatio(float ratio) {
        this.widthHeightRatio = ratio;
    }

    /**
     * 动画退出的效果
     */
    protected void animateDismiss(float left, float top, int viewLeft, int viewTop, int alpha, float scale) {
        if (fullState == null) {
            initStates();
        }
        ZoomState endState = fullState.copy();
        endState.left = left;
        endState.top = top;
        endState.alpha = alpha;
        endState.scale = scale;
        currentState = endState.copy();
        this.endState = endState.copy();
        startExit();
    }

    private void playTransformAnimation() {
        animationPending = false;
        if (currentState == null) {
            transitioning = false;
            return;
        }
        // An all-zero thumbRect skips the animation: onTransformEnd fires at once and an enter
        // settles to STATE_NORMAL, while an exit keeps STATE_OUT.
        if (thumbRect.left == 0 && thumbRect.top == 0 && thumbRect.right == 0 && thumbRect.bottom == 0) {
            if (transformListener != null) {
                transformListener.onTransformEnd(status);
                if (status == Status.STATE_IN) {
                    setBackgroundAlpha(255);
                }
            }
            if (status == Status.STATE_IN) {
                status = Status.STATE_NORMAL;
            }
            transitioning = false;
            return;
        }

        animator = new ValueAnimator();
        animator.setInterpolator(new AccelerateDecelerateInterpolator());

        // An enter runs start to end in 300 ms; an exit runs end back to start in 200 ms, so after
        // animateDismiss it shrinks from the dragged frame to the thumbnail.
        if (this.status == Status.STATE_IN) {
            PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("animScale",
                    startState.scale,
                    endState.scale);
            PropertyValuesHolder pvh2 = PropertyValuesHolder.ofInt("animAlpha", startState.alpha, endState.alpha);
            PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("animLeft", startState.left, endState.left);
            PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat("animTop", startState.top, endState.top);
            PropertyValuesHolder pvh5 = PropertyValuesHolder.ofFloat("animWidth", startState.width, endState.width);
            PropertyValuesHolder pvh6 = PropertyValuesHolder.ofFloat("animHeight", startState.height, endState.height);

            animator.setDuration(300);
            animator.setValues(pvh1, pvh2, pvh3, pvh4, pvh5, pvh6);
        } else if (status == Status.STATE_OUT) {
            PropertyValuesHolder pvh1 = PropertyValuesHolder.ofFloat("animScale", endState.scale, startState.scale);
            PropertyValuesHolder pvh2 = PropertyValuesHolder.ofInt("animAlpha", endState.alpha, startState.alpha);
            PropertyValuesHolder pvh3 = PropertyValuesHolder.ofFloat("animLeft", endState.left, startState.left);
            PropertyValuesHolder pvh4 = PropertyValuesHolder.ofFloat("animTop", endState.top, startState.top);
            PropertyValuesHolder pvh5 = PropertyValuesHolder.ofFloat("animWidth", endState.width, startState.width);
            PropertyValuesHolder pvh6 = PropertyValuesHolder.ofFloat("animHeight", endState.height, startState.height);

            animator.setDuration(200);
            animator.setValues(pvh1, pvh2, pvh3, pvh4, pvh5, pvh6);

        }

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame writes the interpolated values into currentState and redraws, and
                // dispatchDraw reads them back.
                currentState.alpha = (int) animation.getAnimatedValue("animAlpha");
                currentState.scale = (float) animation.getAnimatedValue("animScale");
                currentState.left = (float) animation.getAnimatedValue("animLeft");
                currentState.top = (float) animation.getAnimatedValue("animTop");
                currentState.width = (float) animation.getAnimatedValue("animWidth");
                currentState.height = (float) animation.getAnimatedValue("animHeight");
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                DebugLog.i("VideoDrag", "dispatchDraw: " + status + "    动画结束");
                if (transformListener != null) {
                    transformListener.onTransformEnd(status);
                    // After an exit, the layout is hidden only when a listener is set.
                    if (status == Status.STATE_OUT){
                        setVisibility(GONE);
                    }
                }
                if (status == Status.STATE_IN) {
                    status = Status.STATE_NORMAL;
                    setBackgroundAlpha(255);
                } else if (status == Status.STATE_OUT){
                    setBackgroundAlpha(0);
                }
                transitioning = false;
            }

            @Override
            public void onAnimationStart(Animator animation) {
                // A stored item-image tag and the long-click listener are cleared as the
                // transition begins.
                if (getTag(R.id.item_image_key) != null) {
                    setTag(R.id.item_image_key, null);
                    setOnLongClickListener(null);
                }
                if (transformListener != null) {
                    transformListener.onTransformStart(status);
                }
            }

        });
        animator.start();
    }

    /**
     * Example: with the layout 72 px down the screen, a thumbnail at screen top 500 becomes top
     * 428.
     */
    private void updateThumbOffset() {
        int[] screenPosition = new int[2];
        getLocationOnScreen(screenPosition);
        this.screenOffsetY = screenPosition[1];
        //"上"通常有状态栏的高度
        if (thumbRect != null) {
            thumbRect.top -= screenOffsetY;
            thumbRect.bottom -= screenOffsetY;
        }
    }

    private void initStates() {
        if (startState != null && endState != null && currentState != null) {
            return;
        }
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Content size comes from the screen, not the child: a 1080x2340 portrait screen with
        // offset 72 gives 1080x2268.
        int contentWidth = getScreenMinSize(getContext());
        int contentHeight = getLongSideOffset(getContext(), screenOffsetY);

        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.startState = new ZoomState();
        this.startState.alpha = 0;
        if (thumbRect == null){
            thumbRect = new Rect();
        }
        this.startState.left = thumbRect.left;
        this.startState.top = thumbRect.top;
        this.startState.width = thumbRect.width();
        this.startState.height = thumbRect.height();

        float startScaleX;
        float startScaleY;
        //第1种情况，宽度适配，上下两部分被裁剪掉
        if (((float) thumbRect.width()) / ((float) thumbRect.height()) >= widthHeightRatio) {
            startScaleX = thumbRect.width();
            if (widthHeightRatio <= 0.4f){
                startScaleY = thumbRect.height();
            } else {
                startScaleY = thumbRect.width() / widthHeightRatio;
            }
        } else {
            //第2种情况，高度适配，左右截掉截掉
            startScaleX = thumbRect.height() * widthHeightRatio;
            startScaleY = thumbRect.height();
        }
        startScaleX = startScaleX / contentWidth;
        startScaleY = startScaleY / contentHeight;
        this.startState.scale = (startScaleX > startScaleY) ? startScaleX : startScaleY;

        //下面是终点
        float endScaleX = getWidth() * 1f / contentWidth;
        float endScaleY = getHeight() * 1f / contentHeight;

        this.endState = new ZoomState();
        this.endState.scale = (endScaleX < endScaleY) ? endScaleX : endScaleY;

        this.endState.alpha = 255;

        int finalImageWidth = (int) (this.endState.scale * contentWidth);
        int finalImageHeight = (int) (this.endState.scale * contentHeight);
        this.endState.left = (getWidth() - finalImageWidth) / 2;

        this.endState.top = isFullScreenLayout(this) ? 0 : (getHeight() - finalImageHeight) / 2;
        this.endState.width = finalImageWidth;
        this.endState.height = finalImageHeight;
        // currentState starts as a copy of the side the animation runs from; in STATE_NORMAL it is
        // left unchanged.
        if (this.status == Status.STATE_IN) {
            this.currentState = startState.copy();
        } else if (this.status == Status.STATE_OUT) {
            this.currentState = endState.copy();
        }
        // fullState shares the endState object until animateDismiss replaces endState with a copy.
        this.fullState = this.endState;
    }

    /**
     * 是否全屏布局
     */
    private boolean isFullScreenLayout(View decorView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int vis = decorView.getSystemUiVisibility();
            int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            return (vis | flags) != 0;
        }
        return false;

    }

    /**
     * Apply an alpha value to a color. The source color doesn't need to have
     * an alpha value included.
     *
     * @param alpha int between 0 (0%) and 255 (100%)
     * @param color Color to use
     *
     * @return int with the alpha value applied
     */
    public static int applyAlpha(int alpha, int color) {
        // Example: alpha 300 clamps to 255, giving 0xFF000000 for black; alpha 128 gives
        // 0x80000000.
        alpha = Math.min(255, Math.max(0, alpha));
        return alpha << 24 | (color & 0x00ffffff);
    }

    public enum Status {
        STATE_NORMAL,
        STATE_IN,
        STATE_OUT
    }

    public interface ZoomListener {

        public void onEnter();

        public void onAlphaChanged(int alpha);

    }

    /**
     * onTransformStart fires when the zoom animator starts; onTransformEnd fires when it ends, or
     * at once when an all-zero thumbRect skips the animation.
     */
    public interface TransformListener {
        public void onTransformStart(Status status);

        public void onTransformEnd(Status status);
    }

    /**
     * 获取屏幕的最小尺寸
     */
    public static int getScreenMinSize(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) (context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)))
                .getDefaultDisplay().getMetrics(metrics); // 获取屏幕信息
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        return screenWidth < screenHeight ? screenWidth : screenHeight;
    }

    /**
     * 获取屏幕 长边 减去偏移量
     */
    public static int getLongSideOffset(Context context, int screenOffsetY) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((WindowManager) (context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)))
                .getDefaultDisplay().getMetrics(metrics); // 获取屏幕信息
        int screenWidth = metrics.widthPixels;
        int screenHeight = metrics.heightPixels;
        return screenWidth < screenHeight ? screenHeight - screenOffsetY : screenWidth - screenOffsetY;
    }
}

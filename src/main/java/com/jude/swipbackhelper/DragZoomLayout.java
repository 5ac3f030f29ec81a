/*
 * Adds drag-to-dismiss on top of the enter/exit zoom container. Touches go through a DragHelper
 * whose DragCallback moves the captured child, shrinks it and fades the black background as it is
 * pulled down. On release, the callback takes one of two paths. It can pass the child's current
 * position, alpha and scale to animateDismiss, which starts the inherited exit zoom from there.
 * Otherwise it plays a 300 ms AnimatorSet that returns the child to its captured bounds. While a
 * drag or snap-back runs, requestLayout calls are held back through the dragging and layoutPending
 * flags and replayed when the snap-back ends; dragging needs setDragEnable(true), portrait
 * orientation and STATE_NORMAL.
 */
package com.jude.swipbackhelper;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import unnamed.DebugLog;
import unnamed.DragHelper;

/**
 * Description:
 * 支持拖拽缩放退出的图片预览组件
 */
public class DragZoomLayout extends EnterAndExitZoomLayout {

    /**
     * Created in init around DragCallback; onInterceptTouchEvent and onTouchEvent feed it the
     * touch stream.
     */
    private DragHelper dragHelper;
    private float upDismissPercent = 0.12f;
    private float downDismissPercent = 0.12f;
    /**
     * True from the first position change of a drag until the snap-back ends or a dismiss starts;
     * while set, requestLayout is only recorded.
     */
    private boolean dragging;
    /**
     * Set when a layout was requested mid-drag, so the snap-back end listener can issue it
     * afterwards.
     */
    private boolean layoutPending;
    private boolean dragEnabled = false;
    /**
     * Read only by onInterceptTouchEvent: while true, no gesture is intercepted.
     */
    private boolean transforming = false;       //是否执行演进动画
    float density = 0.0f;
    DragListener dragListener;

    /**
     * onDragProgress fires on every position change of a drag; onDragSettled fires only after the
     * snap-back animation, not on the dismiss path.
     */
    public interface DragListener {

        void onDragProgress();

        void onDragSettled();

    }

    public DragZoomLayout(Context context) {
        this(context, null);
    }

    public DragZoomLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragZoomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Velocity limits scale with screen density, e.g. density 2.0 gives a minimum of 2000 and a
     * maximum of 4000; the background starts as opaque black.
     */
    private void init(final Context context) {
        DebugLog.i("DragZoomLayout", "init: ");

        density = getDensity(context);
        dragHelper = DragHelper.create(this, new DragCallback());

        float minVel = 1000 * getResources().getDisplayMetrics().density;
        dragHelper.setMinVelocity(minVel);
        dragHelper.setMaxVelocity(minVel * 2);
        dragHelper.setSensitivity(context, 0.3f);
        setBackgroundAlpha(255);
    }

    /**
     * Requests arriving during a drag are deferred so a layout pass does not reposition the child
     * mid-gesture; requestLayoutInternal replays them later.
     */
    @Override
    public void requestLayout() {
        if (dragging) {
            layoutPending = true;
        } else {
            super.requestLayout();
        }
    }

    /**
     * Skips the dragging check; called from the snap-back end listener once the deferred request
     * can run.
     */
    private void requestLayoutInternal() {
        super.requestLayout();
    }

    //拖拽回调
    class DragCallback extends DragHelper.Callback {
        /**
         * capturedView is never cleared, so the start bounds and X/Y are recorded on the first
         * capture only, and every later snap-back returns to them.
         */
        View capturedView;
        boolean hasDragged;
        int startLeft;
        int startTop;
        int startRight;
        int startBottom;
        float startX;
        float startY;
        /**
         * Fraction of the layout height the child sits below Y 0, capped at 0.6; drives both the
         * child's scale and the background alpha.
         */
        float dismissProgress;

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // No capture while an enter or exit transition is running.
            if (status != Status.STATE_NORMAL) {
                return false;
            }
            //仅竖屏状态可拖拽
            Configuration config = getContext().getResources().getConfiguration();
            int orientation = config.orientation;
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                return false;
            }

            // Edge touches reported by DragHelper are not captured.
            boolean isTouch = !dragHelper.isEdgeTouched(12, pointerId);
            if (isTouch && capturedView == null) {
                capturedView = child;
                startLeft = capturedView.getLeft();
                startTop = capturedView.getTop();
                startRight = capturedView.getRight();
                startBottom = capturedView.getBottom();
                startX = capturedView.getX();
                startY = capturedView.getY();
            }
            return isTouch;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // Caps the new left at the child's width, with no lower bound.
            int min = Math.min(child.getWidth(), left);
            int i = min;
            return i;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Caps the new top at the child's height, with no lower bound; upward drags are not
            // limited here.
            int min = Math.min(child.getHeight(), top);
            int i = min;
            return i;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return DragZoomLayout.this.getWidth();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return DragZoomLayout.this.getHeight();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // Lets onViewReleased tell a real drag from a capture with no movement.
            hasDragged = true;

            dragging = true;
            if (dragListener != null) {
                dragListener.onDragProgress();
            }
            // Example: layout height 2000 and child Y 500 give progress 0.25, so scale 0.75 and
            // alpha (int)(0.75 * 255) = 191; from Y 1200 down, progress stays at 0.6.
            if (changedView.getY() > 0) {
                dismissProgress = Math.abs(changedView.getY()) / DragZoomLayout.this.getHeight();
                if (dismissProgress > 0.6f) {
                    dismissProgress = 0.6f;
                }
            } else {
                dismissProgress = 0f;
            }
            int alpha = (int) ((1 - dismissProgress) * 255);
            setBackgroundAlpha(alpha);
            changedView.setScaleX(1 - dismissProgress);
            changedView.setScaleY(1 - dismissProgress);

            // On top of the move DragHelper applied, translationY is reduced by dy times the
            // helper's velocity factor.
            dragHelper.computeDragVelocity();
            float vel = dragHelper.getDragVelocityFactor();
            changedView.setTranslationY(changedView.getTranslationY() - (int) (dy * vel));
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            super.onViewReleased(releasedChild, xvel, yvel);
            if (!hasDragged) {
                return;
            }
            hasDragged = false;

            boolean dismiss = false;
            // Only releases below the captured start Y can dismiss: past downDismissPercent, or
            // past 0.12 when there is any vertical fling velocity.
            final float dismissPercent = downDismissPercent;
            if (releasedChild.getY() > startY) {
                dismiss = dismissProgress > dismissPercent;
                if (Math.abs(yvel) > 0 && dismissProgress > 0.12f) {
                    dismiss = true;
                }
            }
            // The exit zoom starts from where the drag left off, using the child's X/Y, the
            // current background alpha and the current scale.
            if (dismiss) {
                //为了动画效果
                animateDismiss(releasedChild.getX(), releasedChild.getY(), releasedChild.getLeft(),
                        releasedChild.getTop(), (int) ((1 - dismissProgress) * 255),
                        1 - dismissProgress);
                dragging = false;
            } else {
                // Snap-back animates X/Y, layout bounds and scale back to the captured start
                // values and the background to full opacity, all together over 300 ms.
                AnimatorSet result = new AnimatorSet();
                //位移动画
                ObjectAnimator dismissX = ObjectAnimator.ofFloat(releasedChild,
                        "X", new float[]{releasedChild.getX(), startX});
                ObjectAnimator dismissY = ObjectAnimator.ofFloat(releasedChild,
                        "Y", new float[]{releasedChild.getY(), startY});

                ObjectAnimator closeLeft = ObjectAnimator.ofInt(releasedChild,
                        "left", releasedChild.getLeft(), startLeft);
                ObjectAnimator closeRight = ObjectAnimator.ofInt(releasedChild,
                        "right", releasedChild.getRight(), startRight);
                ObjectAnimator closeTop = ObjectAnimator.ofInt(releasedChild,
                        "top", releasedChild.getTop(), startTop);
                ObjectAnimator closeBottom = ObjectAnimator.ofInt(releasedChild,
                        "bottom", releasedChild.getBottom(), startBottom);


                //背景透明度动画
                ObjectAnimator animator = ObjectAnimator.ofInt(DragZoomLayout.this,
                        "backgroundAlpha", (int) ((1 - dismissProgress) * 255), 255);

                ObjectAnimator animator1 = ObjectAnimator.ofFloat(releasedChild, "ScaleX",
                        1 - dismissProgress, 1);
                ObjectAnimator animator2 = ObjectAnimator.ofFloat(releasedChild, "ScaleY",
                        1 - dismissProgress, 1);
                result.playTogether(dismissX, dismissY, closeLeft, closeRight, closeTop, closeBottom, animator, animator1, animator2);
                result.setDuration(300);
                result.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Replays a layout held back during the drag before the flags are cleared.
                        if (layoutPending) {
                            requestLayoutInternal();
                        }
                        dragging = false;
                        layoutPending = false;
                        if (dragListener != null) {
                            dragListener.onDragSettled();
                        }
                    }
                });
                result.start();
            }
        }

        @Override
        public boolean isDismissEnabled() {
            return true;
        }
    }


    /**
     * Any exception from DragHelper is swallowed and treated as not intercepting.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (dragEnabled && !transforming) {
            try {
                return dragHelper.shouldInterceptTouchEvent(ev);
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While drag is enabled every event is consumed, so the helper receives the rest of the
        // gesture after the down event.
        if (!dragEnabled) {
            return false;
        } else {
            try {
                dragHelper.processTouchEvent(ev);
                return true;
            } catch (Exception e) {
                return false;
            }
        }
    }

    public void setDragEnable(boolean dragEnable) {
        this.dragEnabled = dragEnable;
    }

    public void setUpDismissPercent(float upDismissPercent) {
        this.upDismissPercent = upDismissPercent;
    }

    public void setDownDismissPercent(float downDismissPercent) {
        this.downDismissPercent = downDismissPercent;
    }

    public void setOnDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Reads density from the default display via the application context's WindowManager.
     */
    public static float getDensity(Context context) {
        DisplayMetrics metric = new DisplayMetrics();
        ((WindowManager) context.getApplicationContext().getSystemService(
                Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(metric);
        return metric.density; // 屏幕密度（像素比例：0.75/1.0/1.5/2.0）
    }
}

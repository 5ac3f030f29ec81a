/*
 * Wraps an activity's content so it can be dragged down and dismissed. attachToActivity moves the
 * decor's direct child into this layout, and touches go to the drag helper. Its DragCallback keeps
 * the content between its resting top and its own height, records dragPercent and contentTop, and
 * finishes the activity at full travel or on a qualifying release. onLayout places the content at
 * contentTop, and computeScroll turns dragPercent into scrollPercent and drives settling frames.
 * drawChild uses scrollPercent to fade a shadow and scrim above the content.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.galbelor.zyspeed.R;

import java.util.ArrayList;
import java.util.List;

public class SwipeBackLayout extends FrameLayout {
    private List<SwipeListener> swipeListeners;
    /**
     * Fraction of the content height past which a release with no velocity dismisses; the default
     * is 0.3.
     */
    private float scrollThreshold = 0.3f;
    private Activity activity;
    private boolean gestureEnabled = true;
    private boolean interceptDisallowed = false;
    /**
     * Scrim colour with alpha 0x99 (153), scaled by scrollPercent when drawn.
     */
    private int scrimColor = 0x99000000;
    View contentView;
    DragHelper dragHelper;
    /**
     * Content offset divided by content height, 0 at rest and 1 fully down; scrollPercent is 1
     * minus this and is set in computeScroll.
     */
    private float dragPercent;
    private int contentTop;
    private float scrollPercent;
    private Rect hitRect = new Rect();
    Drawable shadowDrawable;
    private boolean pageTranslucent = true;
    /**
     * True only inside onLayout, so requestLayout calls raised by laying out the child are
     * dropped.
     */
    private boolean mInLayout;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setShadow(R.drawable.swipe_shadow);

        dragHelper = DragHelper.create(this, new DragCallback());

        // Velocity bounds scale with density: at density 3 the minimum is 1200 px/s and the
        // maximum 2400 px/s.
        final float density = getResources().getDisplayMetrics().density;
        final float minVel = 400 * density;
        dragHelper.setMinVelocity(minVel);
        dragHelper.setMaxVelocity(minVel * 2);
        dragHelper.setSensitivity(context, 0.3f);

        // 修正手势范围
        double h = getResources().getDisplayMetrics().heightPixels;
        // The edge zone is one fifth of the screen height, for example 384 px on a display 1920 px
        // tall.
        int size = (int) (h * 1 / 5d);
        dragHelper.setEdgeSize(size);
    }

    public boolean isPageTranslucent() {
        return pageTranslucent;
    }

    public void setPageTranslucent(boolean pageTranslucent) {
        this.pageTranslucent = pageTranslucent;
    }

    public void setSensitivity(Context context, float sensitivity) {
        dragHelper.setSensitivity(context, sensitivity);
    }

    private void setContentView(View view) {
        contentView = view;
    }

    public void setEnableGesture(boolean enable) {
        gestureEnabled = enable;
    }

    public void setScrimColor(int color) {
        scrimColor = color;
        invalidate();
    }

    @Deprecated
    public void setSwipeListener(SwipeListener listener) {
        addSwipeListener(listener);
    }

    public void addSwipeListener(SwipeListener listener) {
        if (swipeListeners == null) {
            swipeListeners = new ArrayList<>();
        }
        swipeListeners.add(listener);
    }

    public void removeSwipeListener(SwipeListener listener) {
        if (swipeListeners == null) {
            return;
        }
        swipeListeners.remove(listener);
    }

    public void setScrollThreshold(float threshold) {
        // Both bounds are exclusive, so 0 and 1.0 both throw.
        if (threshold >= 1.0f || threshold <= 0) {
            throw new IllegalArgumentException("Threshold value should be between 0 and 1.0");
        }
        scrollThreshold = threshold;
    }

    public void setShadow(Drawable shadow) {
        shadowDrawable = shadow;
        invalidate();
    }

    public void setShadow(int resId) {
        setShadow(getResources().getDrawable(resId));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // No interception while gestures are off or a child has disallowed it; exceptions from the
        // helper are swallowed and count as no intercept.
        if (!gestureEnabled || interceptDisallowed) {
            return false;
        }
        try {
            return dragHelper.shouldInterceptTouchEvent(ev);
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!gestureEnabled) {
            return false;
        }
        try {
            // Returning true keeps the rest of the gesture coming to this view even when the
            // helper ignores an event.
            dragHelper.processTouchEvent(event);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void setDisallowInterceptTouchEvent(boolean disallowIntercept) {
        interceptDisallowed = disallowIntercept;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only contentView is positioned, shifted down by contentTop at its measured size.
        mInLayout = true;
        if (contentView != null) {
            contentView.layout(0, contentTop,
                contentView.getMeasuredWidth(),
                contentTop + contentView.getMeasuredHeight());
        }
        mInLayout = false;
    }

    @Override
    public void requestLayout() {
        if (!mInLayout) {
            super.requestLayout();
        }
    }

    class DragCallback extends DragHelper.Callback {
        private boolean swipeStarted;

        @Override
        public boolean isTranslucent() {
            return isPageTranslucent();
        }

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // A view is captured only when isEdgeTouched(12, pointerId) returns false; on capture,
            // listeners get onEdgeTouch and swipeStarted is armed.
            final boolean captureEdge = !dragHelper.isEdgeTouched(12, pointerId);
            if (captureEdge) {
                if (swipeListeners != null && !swipeListeners.isEmpty()) {
                    for (SwipeListener listener : swipeListeners) {
                        listener.onEdgeTouch();
                    }
                }
                swipeStarted = true;
            }
            return captureEdge;
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // activity is set in attachToActivity, so that must run before any capture.
            TranslucentHelper.convertToTranslucent(activity, new TranslucentHelper.OnTranslucentListener() {
                @Override
                public void onTranslucent() {
                    setPageTranslucent(true);
                }
            });
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return contentView.getHeight();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            super.onViewPositionChanged(changedView, left, top, dx, dy);
            // For example, top 540 on content 1800 px tall gives dragPercent 0.3.
            dragPercent = Math.abs((float) top / (float) (contentView.getHeight()));
            contentTop = top;
            invalidate();

            if (dragPercent < scrollThreshold && !swipeStarted) {
                swipeStarted = true;
            }

            if (swipeListeners != null && !swipeListeners.isEmpty()) {
                for (SwipeListener listener : swipeListeners) {
                    listener.onScrollPercentChange(dragPercent, 0, contentTop);
                }
            }

            // Reaching 1 means the content hit the bottom clamp. onScrollOverThreshold fires only
            // if listeners exist and swipeStarted is still set, and then the activity finishes
            // with the slide-out animation.
            if (dragPercent >= 1 && !activity.isFinishing()) {
                if (swipeListeners != null && !swipeListeners.isEmpty()) {
                    if (dragPercent >= scrollThreshold && swipeStarted) {
                        swipeStarted = false;
                        for (SwipeListener listener : swipeListeners) {
                            listener.onScrollOverThreshold();
                        }
                    }
                }
                activity.overridePendingTransition(0, R.anim.swipe_slide_out_bottom);
                activity.finish();
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xVel, float yVel) {
            int top = 0;
            final int childHeight = releasedChild.getHeight();
            // Closes on any downward fling, or with zero velocity past the threshold: yVel 0 and
            // dragPercent 0.4 against 0.3 closes, while an upward fling returns to top 0.
            boolean isCloseBottom = yVel > 0 || (yVel == 0 && dragPercent > scrollThreshold);
            // The close target is the content height plus one shadow height plus 10 px, for
            // example 1800 + 20 + 10 = 1830 for a 20 px shadow, so the shadow leaves the screen
            // too.
            top = isCloseBottom ? childHeight
                + shadowDrawable.getIntrinsicHeight() + 10 : top;
            if (isCloseBottom) {
                setEnableGesture(false);
            }
            // A translucent page animates to the target. Otherwise a closing release finishes the
            // activity at once and a returning one does nothing.
            if (isTranslucent()) {
                dragHelper.settleCapturedViewAt(0, top);
                invalidate();
            } else {
                if (top > 0 && !activity.isFinishing()) {
                    activity.overridePendingTransition(0, R.anim.swipe_slide_out_bottom);
                    activity.finish();
                }
            }
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = 0;
            final int bottomBound = child.getHeight();

            // With height 1800, top -50 becomes 0 and top 2000 becomes 1800.
            return Math.min(bottomBound, Math.max(top, topBound));
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        final boolean drawContent = child == contentView;

        boolean ret = super.drawChild(canvas, child, drawingTime);
        // 0 = idle drag state
        if (scrollPercent > 0 && drawContent
            && dragHelper.getViewDragState() != 0) {
            // Shadow and scrim are drawn only for the content child, only while scrollPercent is
            // above 0 and the helper is not idle, and after the child so they sit on top of it.
            drawShadow(canvas, child);
            drawScrim(canvas, child);
        }
        return ret;
    }

    private void drawScrim(Canvas canvas, View child) {
        // For example, base alpha 153 with scrollPercent 0.5 gives 76, which is recombined with
        // the colour's RGB.
        int baseAlpha = (scrimColor & 0xff000000) >>> 24;
        int alpha = (int) (baseAlpha * scrollPercent);
        int color = alpha << 24 | (scrimColor & 0xffffff);
        // Clipping to the strip above the content's top limits the scrim to the area the drag has
        // uncovered.
        canvas.clipRect(0, 0, child.getWidth(),
            child.getTop());
        canvas.drawColor(color);
    }

    private void drawShadow(Canvas canvas, View child) {
        // hitRect is reused each frame to avoid allocation. The shadow is a strip of its intrinsic
        // height just above the content's top edge, faded by scrollPercent.
        final Rect childRect = hitRect;
        child.getHitRect(childRect);
        shadowDrawable.setBounds(childRect.left, childRect.top - shadowDrawable.getIntrinsicHeight(), childRect.right,
            childRect.top);
        shadowDrawable.setAlpha((int) (0xff * scrollPercent));
        shadowDrawable.draw(canvas);
    }

    public boolean isAttached() {
        return getParent() != null;
    }

    public void attachToActivity(Activity activity) {
        // A layout that already has a parent is left alone, so a second attach does nothing.
        if (isAttached()) {
            return;
        }
        this.activity = activity;

        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{
            android.R.attr.windowBackground
        });
        // The theme's windowBackground resource id, or 0 if the theme has none, is applied to the
        // moved child below.
        int background = a.getResourceId(0, 0);
        a.recycle();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // 找到 decor 的直接子 View
        View decorChild = decor.findViewById(android.R.id.content);
        // Stops at the first ancestor whose parent is the decor; that whole subtree is moved.
        while (decorChild.getParent() != decor) {
            decorChild = (View) decorChild.getParent();
        }
        decorChild.setBackgroundResource(background);
        // The child has to leave the decor before it can be added here, and this layout is added
        // to the decor last.
        decor.removeView(decorChild);
        addView(decorChild);
        setContentView(decorChild);
        decor.addView(this);
    }

    public void detachFromActivity(Activity activity) {
        if (!isAttached()) {
            return;
        }
        // Reverses attachToActivity on the assumption that the first child is the moved decor
        // child, which is put back at the end of the decor's children.
        ViewGroup decorChild = (ViewGroup) getChildAt(0);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.removeView(this);
        removeView(decorChild);
        decor.addView(decorChild);
    }

    @Override
    public void computeScroll() {
        // For example, dragPercent 0.25 gives scrollPercent 0.75, so shadow and scrim fade as the
        // content moves down; while settling continues, another animation frame is posted.
        scrollPercent = 1 - dragPercent;
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(SwipeBackLayout.this);
        }
    }
}

/*
 * Scrolls a vertical layout between 0 and maxScrollY, which is the top view's height plus
 * moveOffset. The FrameLayout content area is sized to this view's height plus moveOffset, so at
 * full scroll it fills the screen. dispatchTouchEvent cancels touches during a fling, grows the
 * top view for pull-to-zoom and restarts the gesture when the inner list is pulled down from its
 * top. onInterceptTouchEvent takes vertical drags while the top view is still partly visible, or
 * while the inner scroll view is at its top and pulled down. onTouchEvent scrolls and flings
 * through an OverScroller, and computeScroll advances the fling. scrollTo clamps every move,
 * updates isTopReached and notifies listeners; AutoScrollAnimator shrinks a zoomed top view back
 * after release.
 */
package cn.galbelor.zyspeed.ui.media.local.adlandpage;

import android.content.Context;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import cn.galbelor.zyspeed.R;

import java.util.ArrayList;

import unnamed.DebugLog;
import unnamed.RecyclerUtils;
import unnamed.ExtendedWebView;

public class StickyLayout extends LinearLayout {

    /**
     * Computes 1 + (v - 1)^5, an ease-out curve: 0 gives 0, 1 gives 1, and 0.5 already gives
     * 0.96875.
     */
    private static final Interpolator sInterpolator = new Interpolator() {
        public float getInterpolation(float v) {
            return 1.0F + (v - 1.0F) * ((v - 1.0F) * ((v - 1.0F) * (v - 1.0F)) * (v - 1.0F));
        }
    };
    private View topView;
    /**
     * Looked up again on every intercepted move, so a different page placed in the content area is
     * picked up; if the content area is empty, the previous value stays.
     */
    private ViewGroup innerScrollView;
    /**
     * 内容区容器
     */
    private ViewGroup contentView;
    /**
     * 是否已滚动到最大值（顶部视图完全滚出）
     */
    private boolean isTopReached = false;
    /**
     * 最大滚动值
     */
    private int maxScrollY;
    /**
     * 顶部视图的高度
     */
    private int topViewHeight;

    /**
     * 顶视图滚动回弹
     */
    private AutoScrollAnimator autoScrollAnimator;
    /**
     * Extra pixels added both to the content height and to maxScrollY, so the layout can scroll
     * past the point where the top view leaves the screen.
     */
    private int moveOffset;
    /**
     * Stops the cancel-and-restart hand-off in dispatchTouchEvent from firing more than once;
     * onTouchEvent clears it when the scroll hits its maximum during an upward drag.
     */
    private boolean dispatchAborted = false;

    private boolean pullToZoom = false;

    /**
     * When true, the next layout pass scrolls straight to maxScrollY once and then clears the
     * flag.
     */
    private boolean pendingScrollToMax = false;
    /**
     * Shared by dispatchTouchEvent, onInterceptTouchEvent and onTouchEvent, and each of them
     * updates it, so dy is always measured from the last point any of them recorded.
     */
    private float lastTouchY;
    private float lastZoomY;
    private float lastTouchX = -1;

    /**
     * 滑动监听
     */
    private ArrayList<OnScrollListener> mListeners = new ArrayList<>();

    /**
     * 正处于惯性滚动，期间取消分发的触摸事件
     */
    private boolean isScrolling = false;

    public StickyLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        autoScrollAnimator = new AutoScrollAnimator();
        scroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();

        // Keeps all pointers of a gesture on one child, which the single lastTouchY tracking
        // relies on.
        setMotionEventSplittingEnabled(false);
    }

    public StickyLayout(Context context) {
        this(context, null);
    }

    public StickyLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setMoveOffset(int moveOffset) {
        this.moveOffset = moveOffset;
    }

    public void setPullToZoom(boolean pullToZoom) {
        this.pullToZoom = pullToZoom;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        topView = findViewById(R.id.id_stickynavlayout_topview);
        View view = findViewById(R.id.id_stickynavlayout_contentview);
        // A missing view also fails this check, so the layout must provide both ids, with the
        // content view as a FrameLayout.
        if (!(view instanceof FrameLayout)) {
            throw new RuntimeException(
                    "id_stickynavlayout_viewpager show used by FrameLayout !");
        }
        contentView = (FrameLayout) view;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //内容区高度 = 控件高度 + moveOffset
        ViewGroup.LayoutParams contentLayoutParams = contentView.getLayoutParams();
        // Measures a second time only when the content height changes, e.g. a measured height of
        // 1000 with moveOffset 100 sets the content to 1100 and measures again.
        if (contentLayoutParams.height != getMeasuredHeight() + moveOffset) {
            contentLayoutParams.height = getMeasuredHeight() + moveOffset;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // Uses the measured height, so when pull-to-zoom has made the top view taller than
        // topViewHeight, maxScrollY grows too; the ACTION_UP check relies on this.
        maxScrollY = topView.getMeasuredHeight() + moveOffset;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (pendingScrollToMax) {
            pendingScrollToMax = false;
            scrollTo(0, maxScrollY);
        }
    }

    /**
     * 记录滚动状态
     */
    private boolean isDragging;
    /**
     * 惯性滚动时取消事件；下拉放大顶部视图；内部列表到顶时重新分发事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While computeScroll is driving a fling, each event is turned into ACTION_CANCEL, so a
        // tap that stops the fling does not also click a child.
        if (isScrolling) {
            DebugLog.i("正在滑动,过滤掉点击");
            ev.setAction(MotionEvent.ACTION_CANCEL);
            return super.dispatchTouchEvent(ev);
        }
        int action = ev.getAction();
        float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                lastZoomY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastTouchY;
                float zoomDy = y - lastZoomY;
                lastZoomY = y;

                if (!isDragging && Math.abs(dy) > mTouchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    if (autoScrollAnimator != null && !autoScrollAnimator.isFinished()) {
                        autoScrollAnimator.abortAnimation();
                    }
                    if (pullToZoom && zoomDy > 0) {
                        ViewGroup.LayoutParams topViewLayoutParams = topView.getLayoutParams();
                        // The top view grows by half the finger travel since the last move, e.g. 40 adds 20 px.
                        topViewLayoutParams.height = (int) (topViewLayoutParams.height + zoomDy / 2);
                        topView.setLayoutParams(topViewLayoutParams);
                    }
                }

                //------------ 移动到滚动顶部 提交事件----------------------
                boolean needDispatch = false;
                boolean scrolledToCurrentTop = false;
                if (innerScrollView instanceof ListView) {
                    ListView listView = (ListView) innerScrollView;
                    View childAt = listView.getChildAt(listView.getFirstVisiblePosition());
                    if (childAt != null && childAt.getTop() == listView.getPaddingTop()
                            && isTopReached && dy > 0) {
                        scrolledToCurrentTop = true;
                    }
                } else if (innerScrollView instanceof RecyclerView) {
                    RecyclerView recyclerView = (RecyclerView) innerScrollView;
                    View childAt = recyclerView.getChildAt(RecyclerUtils.getLayoutManager(recyclerView).findFirstVisibleItemPosition());
                    if (childAt != null && childAt.getTop() == recyclerView.getPaddingTop()
                            && isTopReached && dy > 0) {
                        scrolledToCurrentTop = true;
                    }
                }

                // When the inner list is at its top, the top view is fully hidden and the finger
                // moves down, the gesture is cancelled for the children and replayed as a fresh
                // ACTION_DOWN. The replay runs interception again from scratch, so this layout can
                // take over and scroll the top view back in. The flag makes this happen once per
                // hand-off.
                if (!dispatchAborted && scrolledToCurrentTop) {
                    needDispatch = true;//需要提交事件
                    dispatchAborted = true;
                }
                if (needDispatch) {
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    dispatchTouchEvent(ev);
                    ev = MotionEvent.obtain(ev);
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    return dispatchTouchEvent(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                //启动顶部视图回弹动画
                if (maxScrollY > topViewHeight + moveOffset) {
                    autoScrollAnimator.startAnimation(200);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        //排除事件干扰
        int action = event.getAction();
        float y = event.getY();
        float x = event.getX();
        boolean intercept = false;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastTouchY;
                float dx = x - lastTouchX;
                getCurrentScrollView();
                // Takes the gesture only when the move passes the touch slop and is more vertical
                // than horizontal, so sideways swipes still reach the children.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {

                    isDragging = true;
                    if ((innerScrollView instanceof ScrollView)) {

                        // Takes the gesture while the top view is not fully hidden, or when the
                        // ScrollView is at its top and the finger moves down. The ListView and
                        // RecyclerView branches also take it when the list has no children, and
                        // the web view branch uses its own at-top check.
                        if (!isTopReached || (innerScrollView.getScrollY() == 0 && isTopReached && dy > 0)) {//头部视图尚未完全滚出,或ScrollView在顶部且向下拉
                            intercept = true;
                        }

                    } else if (innerScrollView instanceof ListView) {
                        //判断listView子视图中,最上面子视图
                        ListView listView = (ListView) innerScrollView;

                        View childAt = listView.getChildAt(listView.getFirstVisiblePosition());
                        if (!isTopReached || (childAt != null && childAt.getTop() == listView.getPaddingTop() && dy > 0) || listView.getChildCount() == 0) {//头部视图尚未完全滚出,或ListView在顶部且向下拉,或ListView为空
                            intercept = true;
                        }
                    } else if (innerScrollView instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) innerScrollView;
                        View childAt = recyclerView.getChildAt(RecyclerUtils.getLayoutManager(recyclerView).findFirstVisibleItemPosition());

                        if (!isTopReached || (childAt != null && childAt.getTop() == recyclerView.getPaddingTop() && dy > 0) || recyclerView.getChildCount() == 0) {//头部视图尚未完全滚出,或RecyclerView在顶部且向下拉,或RecyclerView为空
                            intercept = true;
                        }
                    } else if (innerScrollView instanceof ExtendedWebView) {
                        ExtendedWebView webView = (ExtendedWebView) innerScrollView;
                        if (!isTopReached || (webView != null && webView.isAtTop() && dy > 0)) {
                            intercept = true;
                        }
                    }
                    // Starts velocity tracking with this event and resets lastTouchY, so the first
                    // dy in onTouchEvent is measured from the point of interception.
                    if (true == intercept) {
                        ensureVelocityTracker();
                        mVelocityTracker.addMovement(event);
                        lastTouchY = y;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    /**
     * listview or scrollView or RecyclerView
     */
    private void getCurrentScrollView() {
        contentView.getChildAt(0);
        if (contentView.getChildCount() > 0) {
            innerScrollView = (ViewGroup) contentView.findViewById(R.id.id_stickynavlayout_innerscrollview);
        }
    }

    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMaximumVelocity, mMinimumVelocity;
    private OverScroller scroller;

    /**
     * 手指滑动拦截后会来到此处处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ensureVelocityTracker();
        mVelocityTracker.addMovement(event);
        int action = event.getAction();
        float y = event.getY();
        event.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchY = y;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastTouchY;
                // The first move past the slop only marks dragging; scrolling starts with the next
                // move. A finger moving up gives a negative dy, which scrolls the content up.
                if (!isDragging && Math.abs(dy) > mTouchSlop) {
                    //已经交给自己处理>触发器拦截并开始处理
                    isDragging = true;
                } else {
                    scrollBy(0, (int) (-dy));
                    // Once fully scrolled and still moving up, the event is sent again as
                    // ACTION_DOWN, so the inner list gets a new gesture and scrolls itself;
                    // clearing dispatchAborted allows the next downward hand-off.
                    if (getScrollY() == maxScrollY && dy < 0) {//避免继续移动时由于超出边界不受控制，需要分发事件
                        event.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(event);
                        dispatchAborted = false;
                    }
                }
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                // Velocity is in pixels per second, capped at the maximum fling speed; it is
                // negated because a finger moving up must raise scrollY.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocity = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocity) > mMinimumVelocity) {
                    fling(-velocity);
                }
                releaseVelocityTracker();
                break;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                releaseVelocityTracker();
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Sets the base height that zoom and spring-back scale from; until it is called topViewHeight
     * is 0.
     */
    public void setTopViewHeight(int topViewHeight) {
        this.topViewHeight = topViewHeight;
        ViewGroup.LayoutParams topViewLayoutParams = topView.getLayoutParams();
        topViewLayoutParams.height = topViewHeight;
        topView.setLayoutParams(topViewLayoutParams);
    }

    private void fling(int velocityY) {
        // Flings only within 0 to maxScrollY with no overscroll; invalidate makes the framework
        // call computeScroll for each frame.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxScrollY);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        boolean scrollable = false;
        if (y < 0) {
            y = 0;
        }
        if (y > maxScrollY) {
            y = maxScrollY;
        }
        // Reports scrollable only at the maximum, e.g. a request for 500 with maxScrollY 400 is
        // clamped to 400 and reports true.
        if (y >= maxScrollY) {
            scrollable = true;//maxScrollY 顶部视图刚好消失
        }

        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }
        y = getScrollY();
        // Listeners are called on every scrollTo, even when the position did not change.
        if (mListeners.size() > 0) {
            for (OnScrollListener listener : mListeners) {
                listener.onScroll(y, scrollable);
            }
        }
        // Set last, so interception and dispatch read the state after this scroll.
        isTopReached = getScrollY() == maxScrollY;
    }

    @Override
    public void computeScroll() {
        // Sets isScrolling on each frame of the fling and clears it on the first call after the
        // fling ends, which ends the touch cancelling in dispatchTouchEvent.
        if (scroller.computeScrollOffset()) {
            isScrolling = true;
            scrollTo(0, scroller.getCurrY());
            invalidate();
        } else {
            isScrolling = false;
        }
    }

    private void ensureVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public void addOnScrollListener(OnScrollListener onScrollListener) {
        mListeners.add(onScrollListener);
    }

    /* 顶部视图 回弹效果 */
    class AutoScrollAnimator implements Runnable {
        /**
         * Start time and elapsed time both come from SystemClock.uptimeMillis(), so
         * they are on the same clock.
         */
        protected long mStartTime;
        protected long mDuration;
        protected float startRatio;
        protected boolean finished = true;

        /**
         * Only sets the flag, and the next posted run call sees it and does nothing more.
         */
        public void abortAnimation() {
            finished = true;
        }

        public boolean isFinished() {
            return finished;
        }

        public void run() {
            if ((topView != null) && (!finished) && (startRatio > 1.0D)) {
                float f2 = ((float) SystemClock.uptimeMillis() - (float) mStartTime) / (float) mDuration;
                // Moves the scale from startRatio down toward 1. With startRatio 1.5 and
                // topViewHeight 300, halfway through gives 1.5 - 0.5 * 0.96875 = 1.016, which is
                // about 304 px.
                float f3 = startRatio - (startRatio - 1.0F) * sInterpolator.getInterpolation(f2);
                ViewGroup.LayoutParams topViewLayoutParams = topView.getLayoutParams();
                // Reposts itself every frame while the scale is above 1; past the duration the
                // curve goes over 1, the scale drops below 1, and the animation ends.
                if (f3 > 1.0F) {
                    topViewLayoutParams.height = ((int) (f3 * topViewHeight));
                    topView.setLayoutParams(topViewLayoutParams);
                    post(this);
                    return;
                }
                finished = true;
            }
        }

        public void startAnimation(long duration) {
            if (topView != null) {
                mStartTime = SystemClock.uptimeMillis();
                mDuration = duration;
                // Uses the top view's bottom edge as its current height, e.g. a bottom of 450 with
                // topViewHeight 300 gives 1.5.
                startRatio = ((float) topView.getBottom() / (float) topViewHeight);
                finished = false;
                post(this);
            }
        }
    }

    /**
     * Called from scrollTo with the resulting scrollY and whether it equals maxScrollY.
     */
    public interface OnScrollListener {
        /**
         * @param y          current scrollY
         * @param scrollable 是否已滚动到最大值
         */
        void onScroll(int y, boolean scrollable);

    }
}

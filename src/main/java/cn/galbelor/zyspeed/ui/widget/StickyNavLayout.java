/*
 * A vertical layout stacking a top view, an optional indicator and a pager container, and
 * scrolling itself between 0 and maxScrollOffset to collapse the top view so the indicator sticks
 * while the inner list scrolls. onMeasure sizes the pager and records maxScrollOffset, and
 * scrollTo clamps to that range, notifies listeners and updates isTopViewCollapsed. Touches pass
 * through dispatchTouchEvent (pull-to-zoom and handing a gesture between the inner list and this
 * layout), then onInterceptTouchEvent (whether this layout takes the drag, per the current page's
 * inner scroll view), then onTouchEvent (dragging, then flinging through the OverScroller drained
 * in computeScroll). HeightAnimator shrinks a zoomed top view back after release.
 */
package cn.galbelor.zyspeed.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.OverScroller;
import android.widget.ScrollView;

import cn.galbelor.zyspeed.R;

import java.util.ArrayList;

import unnamed.DebugLog;
import unnamed.RecyclerUtils;

public class StickyNavLayout extends LinearLayout {

    /**
     * Called from every scrollTo with the clamped scrollY; bottom is true when that value equals
     * maxScrollOffset.
     */
    public interface ScrollListener {
        void onScrollChanged(int currentOffset, boolean bottom);
    }

    private View topView;

    /**
     * Base height of the top view, set only by setTopViewHeight and 0 until then; HeightAnimator
     * scales relative to it, and ACTION_UP compares maxScrollOffset against it to detect a zoomed
     * top view.
     */
    private int topViewHeight;                         //顶部栏高度
    /**
     * Extra distance added to both the pager height and maxScrollOffset, so the layout scrolls
     * this many pixels past the top view.
     */
    private int moveOffset;                            //移动偏移量
    /**
     * When true, a slow release or the last step of a fling snaps the scroll to 0 or
     * maxScrollOffset instead of stopping mid-way.
     */
    private boolean needTopViewAutoUpDown;             //停止滑动时需要判断父布局的位置
    private View indicator;
    private ViewGroup viewPager;
    /**
     * Refreshed by getCurrentScrollView on each intercepted move; only ScrollView, ListView and
     * RecyclerView get special handling.
     */
    private ViewGroup innerScrollView;

    /**
     * Recomputed at the end of every scrollTo as scrollY == maxScrollOffset.
     */
    private boolean isTopViewCollapsed = false;

    /**
     * Consumed by the next onLayout, which jumps to the fully collapsed position once and clears
     * it.
     */
    private boolean pendingScrollToTop = false;
    private boolean pullToZoom = false;

    private boolean isDragging;
    /**
     * Shared baseline for dy in all three touch methods; it is reset on down and whenever a drag
     * is taken over.
     */
    private float lastTouchY;
    /**
     * Separate baseline, updated on every move, so zoom growth uses per-event deltas rather than
     * the distance from the down point.
     */
    private float lastZoomY;
    private float lastTouchX = -1;
    private int mTouchSlop;
    private VelocityTracker mVelocityTracker;
    private int mMinimumVelocity;
    private int mMaximumVelocity;
    private OverScroller scroller;

    /**
     * Largest allowed scrollY: the top view's measured height plus moveOffset, recomputed on every
     * measure.
     */
    private int maxScrollOffset;

    private ArrayList<ScrollListener> mListeners = new ArrayList<>();

    private ValueAnimator topViewAnimator;

    /**
     * Limits the cancel-and-replay in dispatchTouchEvent to once per handover; onTouchEvent clears
     * it when a scroll limit is hit.
     */
    private boolean hasDispatchedCancel = false;
    /**
     * True while computeScroll is still draining the scroller; dispatchTouchEvent uses it to turn
     * touches into cancels.
     */
    private boolean isFlinging = false;

    private HeightAnimator heightAnimator = new HeightAnimator();

    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickyNavLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The top view, indicator and pager must stack vertically for scrollY to collapse the top
        // view.
        this.setOrientation(LinearLayout.VERTICAL);
        scroller = new OverScroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
        mMinimumVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
        // With splitting off, later pointers of a gesture go to the same child as the first one,
        // so the handover logic sees a single stream.
        setMotionEventSplittingEnabled(false);
    }

    public void setMoveOffset(int moveOffset) {
        this.moveOffset = moveOffset;
    }

    public int getMoveOffset() {
        return moveOffset;
    }

    public void setNeedTopViewAutoUpDown(boolean need) {
        this.needTopViewAutoUpDown = need;
    }

    public void setPullToZoom(boolean pullToZoom) {
        this.pullToZoom = pullToZoom;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The top view and the pager are used in onMeasure without null checks; the indicator may
        // be absent and then counts as height 0.
        topView = findViewById(R.id.id_stickynavlayout_topview);
        indicator = findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewGroup) findViewById(R.id.id_stickynavlayout_viewpager);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass measures the children so the indicator's and the top view's heights are
        // known.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ViewGroup.LayoutParams params = viewPager.getLayoutParams();
        int indicatorHeight = indicator != null ? indicator.getMeasuredHeight() : 0;
        // Chosen so the pager ends exactly at this layout's bottom edge once fully scrolled:
        // height 1000, indicator 100, top 300, moveOffset 0 gives a pager of 900 and a range of
        // 300, and at scrollY 300 the indicator sits at 0–100 and the pager at 100–1000.
        int targetViewPagerHeight = getMeasuredHeight() - indicatorHeight + moveOffset;

        if (params.height != targetViewPagerHeight) {
            params.height = targetViewPagerHeight;
            // A second pass is needed so the children pick up the new pager height; it is skipped
            // when the height already matches, which avoids measuring twice on every frame.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        // Taken after the final pass, so a top view enlarged by pull-to-zoom widens the scroll
        // range.
        maxScrollOffset = topView.getMeasuredHeight() + moveOffset;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Deferred to layout because maxScrollOffset is only known after measuring.
        if (pendingScrollToTop) {
            pendingScrollToTop = false;
            scrollTo(0, maxScrollOffset);
        }
    }

    /*
     * 正在滑动的时候对点击进行过滤
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is rewritten in place, so a pressed child sees a cancel rather than a click;
        // every event is rewritten this way until computeScroll clears isFlinging.
        if (isFlinging) {
            DebugLog.log("正在滑动,过滤掉点击");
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
            case MotionEvent.ACTION_UP:
                // The range exceeds the base height only when the top view was pulled taller: with
                // topViewHeight 300, moveOffset 0 and a measured top of 360, 360 > 300, so it
                // shrinks back over 200 ms.
                if (maxScrollOffset <= topViewHeight + moveOffset) {
                    break;
                }
                heightAnimator.startHeightAnimation(200);
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastTouchY;
                if (!isDragging && Math.abs(dy) > mTouchSlop) {
                    isDragging = true;
                }
                if (isDragging) {
                    // A new drag stops any running shrink so the zoom and the shrink do not fight
                    // over the top view's height.
                    if (heightAnimator != null && !heightAnimator.isFinished()) {
                        heightAnimator.abortAnimation();
                    }
                    float zoomDy = y - lastZoomY;
                    // Only downward movement grows the top view, by half the finger travel; the
                    // compound assignment truncates to int, so 10 px adds 5 and 3 px adds 1.
                    if (pullToZoom && zoomDy > 0) {
                        ViewGroup.LayoutParams params = topView.getLayoutParams();
                        params.height += zoomDy / 2;
                        topView.setLayoutParams(params);
                    }
                }
                lastZoomY = y;
                // For lists, this detects when the owner of the gesture must switch: the layout is
                // collapsed, the list's first visible child sits at its top padding and the finger
                // moves down (the layout should expand); or, for a RecyclerView only, the layout
                // is fully expanded and the finger moves up (the layout should collapse).
                if (innerScrollView instanceof ListView || innerScrollView instanceof RecyclerView) {
                    boolean intercept = false;
                    if (innerScrollView instanceof ListView) {
                        ListView listView = (ListView) innerScrollView;
                        View firstVisibleView = listView.getChildAt(listView.getFirstVisiblePosition());
                        if (firstVisibleView != null
                                && firstVisibleView.getTop() == listView.getPaddingTop()
                                && isTopViewCollapsed
                                && dy > 0) {
                            intercept = true;
                        }
                    } else if (innerScrollView instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) innerScrollView;
                        View firstVisibleView = recyclerView.getChildAt(RecyclerUtils.getLayoutManager(recyclerView).findFirstVisibleItemPosition());
                        if (firstVisibleView != null
                                && firstVisibleView.getTop() == recyclerView.getPaddingTop()
                                && isTopViewCollapsed
                                && dy > 0) {
                            intercept = true;
                        }
                        if (!intercept) {
                            if (firstVisibleView != null
                                    && firstVisibleView.getTop() == recyclerView.getPaddingTop()
                                    && getScrollY() == 0 && dy  < 0) {
                                intercept = true;
                            }
                        }
                    }
                    // The handover sends a cancel to the current targets, then replays a copy of
                    // the same event as a fresh down, so dispatch picks a target again and
                    // onInterceptTouchEvent re-decides from this point.
                    if (!hasDispatchedCancel && intercept) {
                        hasDispatchedCancel = true;
                        ev.setAction(MotionEvent.ACTION_CANCEL);
                        dispatchTouchEvent(ev);
                        MotionEvent newAction = MotionEvent.obtain(ev);
                        newAction.setAction(MotionEvent.ACTION_DOWN);
                        return dispatchTouchEvent(newAction);
                    }
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        float y = ev.getY();
        float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                lastTouchX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastTouchY;
                float dx = x - lastTouchX;
                // The lookup runs before the checks below, so switching pages changes which view
                // they inspect.
                getCurrentScrollView();
                // Only moves that pass the slop and are more vertical than horizontal are
                // considered; horizontal ones fall through so the pager can page.
                if (Math.abs(dy) > mTouchSlop && Math.abs(dy) > Math.abs(dx)) {
                    isDragging = true;
                    if (innerScrollView instanceof ScrollView) {
                        // 顶部已完全展开且继续向下滑动时不拦截
                        if (dy > 0 && getScrollY() == 0) {
                            return false;
                        }
                        // For a ScrollView, the drag is left to the child while the layout is
                        // collapsed, unless the child is at its top and the finger moves down;
                        // when not collapsed, the layout takes it.
                        if (isTopViewCollapsed
                                && !(innerScrollView.getScrollY() == 0
                                && isTopViewCollapsed
                                && dy > 0)) {
                            break;
                        }
                        // Taking the drag seeds the tracker with this event and moves the baseline
                        // here, so the first delta in onTouchEvent starts from this point.
                        obtainVelocityTracker();
                        mVelocityTracker.addMovement(ev);
                        lastTouchY = y;
                        return true;
                    } else if (innerScrollView instanceof ListView) {
                        ListView listview = (ListView) innerScrollView;
                        View firstVisibleView = listview.getChildAt(listview
                                .getFirstVisiblePosition());
                        // A ListView follows the same rules as the ScrollView, judged by its first
                        // visible child at the top padding; an empty list always lets the layout
                        // take the drag.
                        if (dy > 0 && getScrollY() == 0) {
                            return false;
                        }
                        if (isTopViewCollapsed
                                && ((firstVisibleView == null
                                || firstVisibleView.getTop() != listview.getPaddingTop())
                                || !(dy > 0)) && listview.getChildCount() != 0) {
                            break;
                        }
                        obtainVelocityTracker();
                        mVelocityTracker.addMovement(ev);
                        lastTouchY = y;
                        return true;
                    } else if (innerScrollView instanceof RecyclerView) {
                        RecyclerView recyclerView = (RecyclerView) innerScrollView;
                        View firstVisibleView = recyclerView.getChildAt(RecyclerUtils.getLayoutManager(recyclerView).findFirstVisibleItemPosition());
                        // For a RecyclerView when fully expanded, the layout takes only upward or
                        // zero movement (dy -20 gives true), and a downward pull goes to the
                        // child.
                        if (getScrollY() == 0) {
                            return dy <=0;
                        }
                        if (isTopViewCollapsed
                                && ((firstVisibleView == null
                                || firstVisibleView.getTop() != recyclerView.getPaddingTop())
                                || !(dy > 0)) && recyclerView.getChildCount() != 0) {
                            break;
                        }
                        obtainVelocityTracker();
                        mVelocityTracker.addMovement(ev);
                        lastTouchY = y;
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Any end of the gesture clears the drag state and frees the tracker, even if this
                // layout never intercepted.
                isDragging = false;
                releaseVelocityTracker();
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * For a ViewPager backed by a FragmentPagerAdapter or FragmentStatePagerAdapter,
     * instantiateItem yields the current page's fragment, and its view (which must already exist)
     * is searched for the inner id. For other containers the container itself is searched. With
     * any other adapter type, innerScrollView keeps its previous value.
     */
    private void getCurrentScrollView() {
        if (viewPager instanceof ViewPager) {
            ViewPager castPager = (ViewPager) viewPager;
            int currentItem = castPager.getCurrentItem();
            PagerAdapter adapter = castPager.getAdapter();
            if (adapter instanceof FragmentPagerAdapter) {
                FragmentPagerAdapter fragmentPagerAdapter = (FragmentPagerAdapter) adapter;
                Fragment fragment = (Fragment) fragmentPagerAdapter.instantiateItem(castPager, currentItem);
                innerScrollView = (ViewGroup) fragment.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
            } else if (adapter instanceof FragmentStatePagerAdapter) {
                FragmentStatePagerAdapter fragmentPagerAdapter = (FragmentStatePagerAdapter) adapter;
                Fragment fragment = (Fragment) fragmentPagerAdapter.instantiateItem(castPager, currentItem);
                innerScrollView = (ViewGroup) fragment.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
            }
        } else {
            innerScrollView = (ViewGroup) (viewPager.findViewById(R.id.id_stickynavlayout_innerscrollview));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event, including the down, feeds the tracker so the release velocity covers the
        // whole drag.
        obtainVelocityTracker();
        mVelocityTracker.addMovement(ev);
        int action = ev.getAction();
        float y = ev.getY();
        float x = ev.getX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastTouchY = y;
                // Returning true on down keeps the rest of the gesture coming here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastTouchY;
                // The move that first crosses the slop only starts the drag; later moves scroll
                // opposite to the finger, so pulling down 12 px calls scrollBy(0, -12) and expands
                // the top view.
                if (!isDragging && Math.abs(dy) > mTouchSlop) {
                    isDragging = true;
                } else {
                    scrollBy(0, (int) (-dy));
                    // At a limit, with the finger still pushing toward it, the event is replayed
                    // as a down so the child can take over; clearing hasDispatchedCancel allows
                    // the next handover back.
                    if ((getScrollY() == maxScrollOffset && dy < 0) || (getScrollY() == 0 && dy > 0)) {
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        dispatchTouchEvent(ev);
                        hasDispatchedCancel = false;
                    }
                }
                lastTouchY = y;
                break;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                // Velocity is in px per second, capped at the platform maximum. It is negated
                // because an upward swipe (negative) must increase scrollY. Below the minimum, the
                // optional snap runs instead.
                mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                int velocityY = (int) mVelocityTracker.getYVelocity();
                if (Math.abs(velocityY) > mMinimumVelocity) {
                    fling(-velocityY);
                } else if (needTopViewAutoUpDown) {
                    setTopViewAutoUpDown(getScrollY());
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
        }

        return super.onTouchEvent(ev);
    }

    /**
     * The top view is used without a null check, so this must be called after inflation; it also
     * forces the top view's layout height.
     */
    public void setTopViewHeight(int height) {
        this.topViewHeight = height;
        ViewGroup.LayoutParams params = topView.getLayoutParams();
        params.height = height;
        topView.setLayoutParams(params);
    }

    private void fling(int velocityY) {
        // The scroll is bounded to 0..maxScrollOffset, and invalidate leads to computeScroll,
        // which applies each step.
        scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, maxScrollOffset);
        invalidate();
    }

    @Override
    public void scrollTo(int x, int y) {
        // Values are clamped first: with maxScrollOffset 300, y = 350 becomes 300 with bottom
        // true, and y = -5 becomes 0. View.scrollBy routes through here too, so drags are clamped
        // the same way.
        if (y < 0) {
            y = 0;
        }
        if (y > maxScrollOffset) {
            y = maxScrollOffset;
        }
        boolean isScrollToBottom = false;
        if (y >= maxScrollOffset) {
            isScrollToBottom = true;
        }
        // Listeners are notified even when the position did not change.
        if (y != getScrollY()) {
            super.scrollTo(x, y);
        }

        int currentOffset = getScrollY();
        if (mListeners.size() > 0) {
            for (ScrollListener listener : mListeners) {
                listener.onScrollChanged(currentOffset, isScrollToBottom);
            }
        }
        isTopViewCollapsed = getScrollY() == maxScrollOffset;
    }

    /**
     * Returns the scroll range (the top view's measured height plus moveOffset), not
     * topViewHeight.
     */
    public int getTopViewHeight() {
        return maxScrollOffset;
    }

    @Override
    public void computeScroll() {
        // Each frame while the scroller runs sets isFlinging and applies the new position. On the
        // final step, when snapping is enabled, it hands off to the snap animation instead of
        // scrolling there directly. invalidate requests the next frame.
        if (scroller.computeScrollOffset()) {
            isFlinging = true;
            int currY = scroller.getCurrY();
            if (needTopViewAutoUpDown && scroller.isFinished()) {
                setTopViewAutoUpDown(currY);
            } else {
                scrollTo(0, currY);
            }
            invalidate();
        } else {
            isFlinging = false;
        }
    }

    private void setTopViewAutoUpDown(int scrolledY) {
        final int target;
        // Past half the range it collapses, otherwise it expands: with a range of 300, 151 goes to
        // 300 and 150 goes to 0.
        if (scrolledY > maxScrollOffset / 2) {
            target = maxScrollOffset;
        } else {
            target = 0;
        }

        if (topViewAnimator == null) {
            topViewAnimator = ValueAnimator.ofInt(scrolledY, target);
        } else {
            topViewAnimator.setIntValues(scrolledY, target);
        }
        if (topViewAnimator.isRunning()) {
            topViewAnimator.cancel();
        }
        topViewAnimator.setDuration(50);
        // The animator is reused, so its old listener is removed first; otherwise each call would
        // add another listener calling scrollTo.
        topViewAnimator.removeAllUpdateListeners();
        topViewAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int scrolledY = (int) animation.getAnimatedValue();
                scrollTo(0, scrolledY);
            }
        });
        topViewAnimator.start();
    }

    private void obtainVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    private void releaseVelocityTracker() {
        if (null != mVelocityTracker) {
            // The tracker is recycled back to the platform pool and nulled, so
            // obtainVelocityTracker creates a fresh one for the next gesture.
            mVelocityTracker.clear();
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public void addScrollListener(ScrollListener scrollListener) {
        mListeners.add(scrollListener);
    }

    public void removeScrollListener(ScrollListener scrollListener) {
        if (mListeners != null) {
            mListeners.remove(scrollListener);
        }
    }

    /**
     * A Runnable reposted on the layout each frame until done. startHeightAnimation takes
     * startScale as the top view's bottom edge over topViewHeight, and each run eases the scale
     * toward 1 and sets the height to scale times topViewHeight. A bottom of 450 over a base of
     * 300 gives 1.5; halfway through, the easing is 0.96875, so the scale is about 1.016 and the
     * height 304.
     */
    class HeightAnimator implements Runnable {

        protected float startScale;
        protected boolean finished = true;
        protected long mStartTime;
        protected long mDuration;

        public HeightAnimator() {
        }

        /**
         * Force the finish of the animation
         */
        public void abortAnimation() {
            // The pending run sees finished and stops without reposting.
            finished = true;
        }

        public boolean isFinished() {
            return finished;
        }

        @Override
        public void run() {
            if (topView == null) {
                return;
            }

            // pct goes past 1 once the duration is over, where the easing reaches or passes 1, so
            // curScale falls to 1 or below and the loop ends.
            if (!finished && startScale > 1.0) {
                float pct = (SystemClock.uptimeMillis() - mStartTime) / (float) mDuration;
                float curScale = startScale - (startScale - 1.0f) * sInterpolator.getInterpolation(pct);

                ViewGroup.LayoutParams lp = topView.getLayoutParams();

                if (curScale > 1.0) {
                    lp.height = (int) (curScale * topViewHeight);
                    topView.setLayoutParams(lp);
                    // Reposting drives the next step; it stops once the scale reaches 1 or
                    // abortAnimation is called.
                    StickyNavLayout.this.post(this);
                } else {
                    finished = true;
                }
            }
        }

        public void startHeightAnimation(long duration) {
            if (topView == null) {
                return;
            }

            mStartTime = SystemClock.uptimeMillis();
            mDuration = duration;
            startScale = (float) topView.getBottom() / topViewHeight;
            finished = false;
            StickyNavLayout.this.post(this);
        }
    }

    /**
     * Describes a particular easing behavior
     */
    private final static Interpolator sInterpolator = new Interpolator() {
        @Override
        public float getInterpolation(float t) {
            // Quintic ease-out, (t-1)^5 + 1: it maps 0 to 0 and 1 to 1, moves fast at first and
            // slow near the end, so t = 0.5 gives 0.96875.
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        }
    };
}

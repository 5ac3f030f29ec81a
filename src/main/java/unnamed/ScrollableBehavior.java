/*
 * Drags a view vertically by changing its top and bottom offset, and flings it with an
 * OverScroller when the finger lifts. Touch tracking is shared across onInterceptTouchEvent and
 * onTouchEvent through the last Y position, the active pointer id, the dragging flag and a
 * VelocityTracker. Once the intercept side detects movement past the touch slop, CoordinatorLayout
 * routes later events to onTouchEvent, which moves the view within getMinScrollRange to 0. A fling
 * posts FlingRunnable every animation frame until the scroller finishes, then calls
 * onFlingFinished. Dragging is off unless a subclass overrides canDragView.
 */
package unnamed;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.math.MathUtils;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

public abstract class ScrollableBehavior<V extends View> extends ViewOffsetBehavior<V> {
    /**
     * Y of the last handled event, in the parent's coordinates; drag distances are measured from
     * it.
     */
    private int lastTouchY;
    private VelocityTracker mVelocityTracker;
    private boolean mIsBeingDragged;
    /**
     * -1 equals MotionEvent.INVALID_POINTER_ID, meaning no touch is being tracked.
     */
    private int mActivePointerId = -1;
    /**
     * -1 marks the slop as not yet read; it is loaded lazily because a Context is only available
     * from the parent.
     */
    private int mTouchSlop = -1;

    /**
     * Created on the first fling and reused; FlingRunnable reads its current position every frame.
     */
    OverScroller scroller;
    /**
     * The pending frame callback, kept so a new fling can remove it from the view before starting.
     */
    private Runnable flingRunnable;

    public ScrollableBehavior() {
    }

    public ScrollableBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With the default false, no drag is ever tracked: intercept never starts tracking and
     * onTouchEvent rejects ACTION_DOWN.
     */
    protected boolean canDragView(V view) {
        return false;
    }


    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        if (mTouchSlop < 0) {
            mTouchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        final int action = ev.getAction();

        // Shortcut since we're being dragged
        if (action == MotionEvent.ACTION_MOVE && mIsBeingDragged) {
            return true;
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                mIsBeingDragged = false;
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();

                // Tracking starts only when the touch lands inside the child and the subclass
                // allows dragging.
                if (canDragView(child) && parent.isPointInChildBounds(child, x, y)) {
                    lastTouchY = y;
                    mActivePointerId = ev.getPointerId(0);
                    ensureVelocityTracker();
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final int activePointerId = mActivePointerId;
                if (activePointerId == MotionEvent.INVALID_POINTER_ID) {
                    // If we don't have a valid id, the touch down wasn't on
                    // content.
                    break;
                }

                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    break;
                }

                final int y = (int) ev.getY(pointerIndex);
                final int yDiff = Math.abs(y - lastTouchY);
                // Example: slop 8, down at y 100, move to y 109 gives 9 > 8, so dragging starts
                // and the parent intercepts the rest of the gesture.
                if (yDiff > mTouchSlop) {
                    mIsBeingDragged = true;
                    lastTouchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mIsBeingDragged = false;
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }

        // Every event is fed to the tracker after the switch; on UP or CANCEL it has already been
        // released, so none is recorded.
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }

        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent ev) {
        if (mTouchSlop < 0) {
            mTouchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        }

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                final int x = (int) ev.getX();
                final int y = (int) ev.getY();

                // Returning false on DOWN tells CoordinatorLayout this behavior does not handle
                // the gesture.
                if (!parent.isPointInChildBounds(child, x, y) || !canDragView(child)) {
                    return false;
                }

                lastTouchY = y;
                mActivePointerId = ev.getPointerId(0);
                ensureVelocityTracker();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // A pointer id of -1 also finds no index, so moves without a tracked down are
                // ignored.
                final int pointerIndex = ev.findPointerIndex(mActivePointerId);
                if (pointerIndex == -1) {
                    return false;
                }

                final int y = (int) ev.getY(pointerIndex);
                // Positive when the finger moves up, which lowers the offset.
                int dy = lastTouchY - y;

                // The slop is subtracted once so the view does not jump; example: slop 8, last y
                // 100, y 88 gives dy 12, reduced to 4.
                if (!mIsBeingDragged && Math.abs(dy) > mTouchSlop) {
                    mIsBeingDragged = true;
                    if (dy > 0) {
                        dy -= mTouchSlop;
                    } else {
                        dy += mTouchSlop;
                    }
                }

                if (mIsBeingDragged) {
                    lastTouchY = y;
                    // We're being dragged so scroll the view
                    scrollByOffset(parent, child, dy, getMinScrollRange(child), 0);
                }
                break;
            }

            case MotionEvent.ACTION_UP:
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(ev);

                    // Velocity is computed in pixels per second for the OverScroller.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float yvel = mVelocityTracker.getYVelocity(mActivePointerId);
                    // The fling may move between minus getMaxScrollRange and 0; an upward flick
                    // gives negative velocity and moves the offset toward the minimum.
                    fling(parent, child, -getMaxScrollRange(child), 0, yvel);
                }

            // ACTION_UP falls through here, so both end the drag and release the tracker.
            case MotionEvent.ACTION_CANCEL:
                mIsBeingDragged = false;
                mActivePointerId = MotionEvent.INVALID_POINTER_ID;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }
                break;
        }

        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(ev);
        }

        // Every event past an accepted DOWN is reported as consumed.
        return true;
    }

    public int scrollTo(CoordinatorLayout coordinatorLayout, V child,
                        int newOffset) {
        // The bounds are the extremes of int, so clamping never limits the value and the minOffset
        // != 0 check always passes.
        return scrollToClamped(coordinatorLayout, child, newOffset, Integer.MIN_VALUE,
                Integer.MAX_VALUE);
    }

    protected int scrollToClamped(CoordinatorLayout coordinatorLayout, V child,
                                  int newOffset, int minOffset, int maxOffset) {
        final int curOffset = getTopAndBottomOffset();

        // A minOffset of 0 means no scroll range, and an offset already outside the bounds is left
        // untouched; both return 0.
        if (minOffset != 0 && curOffset >= minOffset
                && curOffset <= maxOffset) {
            // If we have some scrolling range, and we're currently within the min and max
            // offsets, calculate a new offset
            newOffset = MathUtils.clamp(newOffset, minOffset, maxOffset);

            if (curOffset != newOffset) {
                setTopAndBottomOffset(newOffset);
                // Returns the distance moved; example: current -10, new -14 returns 4.
                return curOffset - newOffset;
            }
        }

        return 0;
    }

    protected int getTopAndBottomOffset() {
        return super.getTopAndBottomOffset();
    }

    /**
     * Moves by a delta: example offset 4 from current -20 targets -24, then clamps.
     */
    protected final int scrollByOffset(CoordinatorLayout coordinatorLayout, V child,
                                       int offset, int minOffset, int maxOffset) {
        return scrollToClamped(coordinatorLayout, child, getTopAndBottomOffset() - offset,
                minOffset, maxOffset);
    }

    final boolean fling(CoordinatorLayout coordinatorLayout, V layout, int minOffset,
                        int maxOffset, float velocityY) {
        // A running fling is cancelled before a new one starts, so two runnables never move the
        // view at once.
        if (flingRunnable != null) {
            layout.removeCallbacks(flingRunnable);
            flingRunnable = null;
        }

        if (scroller == null) {
            scroller = new OverScroller(layout.getContext());
        }

        // Only the Y axis moves: the fling starts at the current offset and is bounded by
        // minOffset and maxOffset.
        scroller.fling(
                0, getTopAndBottomOffset(), // curr
                0, Math.round(velocityY), // velocity.
                0, 0, // x
                minOffset, maxOffset); // y

        // If the scroller has nothing to animate, the finish hook runs immediately instead of
        // posting a frame.
        if (scroller.computeScrollOffset()) {
            flingRunnable = new FlingRunnable(coordinatorLayout, layout);
            ViewCompat.postOnAnimation(layout, flingRunnable);
            return true;
        } else {
            onFlingFinished(coordinatorLayout, layout);
            return false;
        }
    }

    /**
     * Hook for subclasses; by default nothing happens after a fling.
     */
    protected void onFlingFinished(CoordinatorLayout parent, V layout) {
    }

    /**
     * Default drag limit is one full view height upward; subclasses may override both ranges.
     */
    protected int getMinScrollRange(V layout) {
        return -layout.getHeight();
    }

    protected int getMaxScrollRange(V layout) {
        return layout.getHeight();
    }

    /**
     * One tracker per gesture, obtained on the first tracked DOWN and recycled on UP or CANCEL.
     */
    private void ensureVelocityTracker() {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * A {@link Runnable} which reschedules itself until
     * {@link OverScroller#computeScrollOffset()} returns {@code false}.
     */
    class FlingRunnable implements Runnable {
        private final CoordinatorLayout parent;
        private final V scrollView;

        FlingRunnable(CoordinatorLayout parent, V scrollView) {
            this.parent = parent;
            this.scrollView = scrollView;
        }

        @Override
        public void run() {
            if (scrollView != null && scroller != null) {
                if (scroller.computeScrollOffset()) {
                    // scrollTo does not clamp, so the scroller's own bounds are the only limit on
                    // the position.
                    scrollTo(parent, scrollView, scroller.getCurrY());

                    // Post ourselves so that we run on the next animation
                    ViewCompat.postOnAnimation(scrollView, this);
                } else {
                    // The fling is over, we can finish
                    onFlingFinished(parent, scrollView);
                }
            }
        }
    }
}

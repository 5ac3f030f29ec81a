/*
 * Wraps a ViewDragHelper and passes its callbacks to a Callback through adapter, adding its own
 * edge tracking and speed cap. Touch events go through shouldInterceptTouchEvent or
 * processTouchEvent, which record each pointer's starting edges and feed a VelocityTracker before
 * handing the event on, so isEdgeTouched can answer from inside tryCaptureView. setSensitivity
 * replaces the inner helper, and any drag state the old one held is lost with it. Release speeds
 * are clamped to maxVelocity before onViewReleased, and computeDragVelocity with
 * getDragVelocityFactor turns the tracked vertical speed into a drag resistance.
 */
package unnamed;

import android.content.Context;
import android.support.v4.widget.ViewDragHelper;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;

/**
 * Drags a parent's children with the support library's ViewDragHelper, adding what the swipe-back
 * layouts set: the touch slop scaled by a sensitivity, a fastest release speed, and an edge band of
 * any size (a pointer's edges are those of the parent within that distance of where it went down).
 */
public class DragHelper {
    private final ViewGroup parent;
    private final Callback callback;
    /**
     * Pointer id to a mask of ViewDragHelper EDGE_ bits, noted at that pointer's down and cleared
     * at each new gesture.
     */
    private final SparseIntArray initialEdges = new SparseIntArray();
    /**
     * Not final, since setSensitivity replaces it.
     */
    private ViewDragHelper helper;
    private float minVelocity;
    /**
     * Float.MAX_VALUE means no cap: cap then passes speeds through and getDragVelocityFactor
     * returns 0.
     */
    private float maxVelocity = Float.MAX_VALUE;
    /**
     * Starts at the inner helper's edge size; setEdgeSize changes only this class's band, which
     * isEdgeTouched reads, not the inner helper's.
     */
    private int edgeSize;
    private float sensitivity = 1f;
    private VelocityTracker velocityTracker;
    private float dragVelocity;

    /**
     * The drag callbacks; isTranslucent says whether the page below shows while dragging.
     */
    public abstract static class Callback {
        public abstract boolean tryCaptureView(View child, int pointerId);

        public boolean isTranslucent() {
            return false;
        }

        public void onViewDragStateChanged(int state) {
        }

        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
        }

        public void onViewCaptured(View capturedChild, int activePointerId) {
        }

        public void onViewReleased(View releasedChild, float xVel, float yVel) {
        }

        public int getViewHorizontalDragRange(View child) {
            return 0;
        }

        public int getViewVerticalDragRange(View child) {
            return 0;
        }

        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return 0;
        }

        public int clampViewPositionVertical(View child, int top, int dy) {
            return 0;
        }

        /**
         * Whether a drag of the captured view may close its page; DragZoomLayout's does.
         */
        public boolean isDismissEnabled() {
            return false;
        }
    }

    private DragHelper(ViewGroup parent, Callback callback) {
        this.parent = parent;
        this.callback = callback;
        // Field initializers run before the constructor body, so adapter is already set when it is
        // passed here.
        this.helper = ViewDragHelper.create(parent, adapter);
        // Kept so setSensitivity can give the same minimum to the new helper.
        this.minVelocity = helper.getMinVelocity();
        this.edgeSize = helper.getEdgeSize();
    }

    public static DragHelper create(ViewGroup parent, Callback callback) {
        return new DragHelper(parent, callback);
    }

    /**
     * 1 keeps the system's touch slop; a smaller value needs a longer move before a drag starts.
     */
    public void setSensitivity(Context context, float sensitivity) {
        // Returning on an unchanged value avoids replacing the helper and losing its state.
        if (this.sensitivity == sensitivity) {
            return;
        }
        this.sensitivity = sensitivity;
        // The new helper's touch slop is the system slop divided by the sensitivity: 24 px at 0.5
        // becomes 48 px. The 0.01 floor keeps the divisor above zero, at most a hundredfold slop.
        helper = ViewDragHelper.create(parent, Math.max(0.01f, sensitivity), adapter);
        // A freshly made helper starts with its default minimum, so the set value is applied
        // again.
        helper.setMinVelocity(minVelocity);
    }

    public void setMinVelocity(float minVelocity) {
        this.minVelocity = minVelocity;
        helper.setMinVelocity(minVelocity);
    }

    /**
     * The release speed handed to onViewReleased is capped at this, in pixels per second.
     */
    public void setMaxVelocity(float maxVelocity) {
        this.maxVelocity = maxVelocity;
    }

    public void setEdgeSize(int edgeSize) {
        this.edgeSize = edgeSize;
    }

    public boolean isEdgeTouched(int edges, int pointerId) {
        // SparseIntArray.get gives 0 for an unknown pointer, so a pointer not seen going down
        // touches no edge.
        return (initialEdges.get(pointerId) & edges) != 0;
    }

    public boolean shouldInterceptTouchEvent(MotionEvent ev) {
        trackEdges(ev);
        return helper.shouldInterceptTouchEvent(ev);
    }

    public void processTouchEvent(MotionEvent ev) {
        trackEdges(ev);
        helper.processTouchEvent(ev);
    }

    public boolean settleCapturedViewAt(int finalLeft, int finalTop) {
        return helper.settleCapturedViewAt(finalLeft, finalTop);
    }

    public boolean smoothSlideViewTo(View child, int finalLeft, int finalTop) {
        return helper.smoothSlideViewTo(child, finalLeft, finalTop);
    }

    public boolean continueSettling(boolean deferCallbacks) {
        return helper.continueSettling(deferCallbacks);
    }

    public int getViewDragState() {
        return helper.getViewDragState();
    }

    /**
     * Takes the pointer's vertical speed (pixels per second, at most the fastest release speed)
     * from the touches seen so far; getDragVelocityFactor reads it.
     */
    public void computeDragVelocity() {
        if (velocityTracker == null) {
            dragVelocity = 0;
            return;
        }
        // Units of 1000 give pixels per second, and the speed is capped at maxVelocity; a negative
        // Y speed means an upward move.
        velocityTracker.computeCurrentVelocity(1000, maxVelocity);
        dragVelocity = velocityTracker.getYVelocity();
    }

    /**
     * A drag resistance from 0 (still) to 0.5 (at the fastest release speed): the share of a move
     * the dragged view may hold back, so a fast fling moves it less than the finger.
     */
    public float getDragVelocityFactor() {
        // Without a set cap there is no scale to measure against, so there is no resistance. With
        // a cap of 4000 and a speed of -2000, the result is 0.5 * 0.5 = 0.25.
        if (maxVelocity == Float.MAX_VALUE || maxVelocity <= 0) {
            return 0;
        }
        return 0.5f * Math.min(1f, Math.abs(dragVelocity) / maxVelocity);
    }

    /**
     * Notes the edges under each pointer as it goes down, before the helper asks tryCaptureView,
     * and feeds the pointer's moves to the speed tracker.
     */
    private void trackEdges(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new gesture forgets earlier pointers and speed samples.
            initialEdges.clear();
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
        if (velocityTracker == null) {
            // Obtained once and then reused for later gestures.
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        // For ACTION_POINTER_DOWN the action index picks the pointer that just went down, not the
        // first one.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
            int index = ev.getActionIndex();
            float x = ev.getX(index);
            float y = ev.getY(index);
            int edges = 0;
            // A corner touch sets two bits: x 10 and y 10 with an edge size of 20 give EDGE_LEFT
            // and EDGE_TOP.
            if (x < edgeSize) edges |= ViewDragHelper.EDGE_LEFT;
            if (y < edgeSize) edges |= ViewDragHelper.EDGE_TOP;
            // The right and bottom bands are measured from the parent's current size.
            if (x > parent.getWidth() - edgeSize) edges |= ViewDragHelper.EDGE_RIGHT;
            if (y > parent.getHeight() - edgeSize) edges |= ViewDragHelper.EDGE_BOTTOM;
            initialEdges.put(ev.getPointerId(index), edges);
        }
    }

    private float cap(float velocity) {
        // With a cap of 3000, a speed of -5000 becomes -3000; with no cap set, speeds pass
        // unchanged.
        return Math.max(-maxVelocity, Math.min(maxVelocity, velocity));
    }

    /**
     * The bridge the inner helper calls; every method passes straight to callback.
     */
    private final ViewDragHelper.Callback adapter = new ViewDragHelper.Callback() {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return callback.tryCaptureView(child, pointerId);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            callback.onViewDragStateChanged(state);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            callback.onViewPositionChanged(changedView, left, top, dx, dy);
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            callback.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Only release speeds are capped; positions and clamping pass through unchanged.
            callback.onViewReleased(releasedChild, cap(xvel), cap(yvel));
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return callback.getViewHorizontalDragRange(child);
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return callback.getViewVerticalDragRange(child);
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return callback.clampViewPositionHorizontal(child, left, dx);
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return callback.clampViewPositionVertical(child, top, dy);
        }
    };
}

/*
 * Picks the most visible item among the visible positions of a list wrapped in a ChildrenAccessor.
 * It reports each checked position's percent and tells the state listener when the chosen item
 * changes. Subclasses choose which view inside each child gets measured. updateVisibility, also
 * reached through onScroll, does the scan; currentPosition and currentView keep the last choice
 * until reset clears them.
 */
package unnamed;

import android.graphics.Rect;
import android.view.View;

/**
 * View可见性计算抽取, 统一RecyclerView和ListView
 */
public abstract class VisibilityTracker {
    private ViewVisibilityListener stateListener;
    private ViewPercentListener percentListener;
    private Rect visibleRect = new Rect();
    private int currentPosition = -1;
    private View currentView;

    private int firstVisible;
    private int lastVisible;

    public VisibilityTracker(ViewVisibilityListener stateListener,
                             ViewPercentListener percentListener) {
        this.stateListener = stateListener;
        this.percentListener = percentListener;
    }

    public static View getChildAtPosition(int position, ChildrenAccessor adapterView) {
        // Headers are subtracted so positions count data items only. For example, first visible 5
        // with 1 header gives 4, and 3 children make the range 4 to 6, so position 5 maps to child
        // index 1.
        int firstVisible = adapterView.getFirstVisiblePosition() - adapterView.getHeaderCount();
        int lastVisible = firstVisible + adapterView.getChildCount() - 1;

        if (position >= firstVisible && position <= lastVisible) {
            return adapterView.getChildAt(position - firstVisible);
        }

        return null;
    }

    public abstract View getViewToTrack(View child);

    public int getVisiblePercent(View v) {
        // visibleRect is in the view's own coordinates, so a clipped top shows as top > 0 and a
        // clipped bottom as bottom < h.
        v.getLocalVisibleRect(visibleRect);
        int h = v.getHeight();

        int r = 100;
        if (isTopVisible()) {
            // The share of height below the clipped top; for example, h 200 and top 50 give 75.
            // max(1, h) keeps a zero-height view from dividing by zero.
            r = ((h - visibleRect.top) * 100) / Math.max(1, h);
        } else if (isBottomVisible(h)) {
            r = (visibleRect.bottom * 100) / Math.max(1, h);
        }
        return r;
    }

    public void updateVisibility(ChildrenAccessor adapterView) {
        int firstVisible = Math.max(adapterView.getFirstVisiblePosition() - adapterView.getHeaderCount(), 0);
        int lastVisible = Math.max(0, adapterView.getLastVisiblePosition() - adapterView.getHeaderCount());
        int last = Math.max(lastVisible, firstVisible);

        int maxArea = 0;
        int mostVisible = -1;
        View targetView = null;
        for (int i = Math.min(lastVisible, firstVisible); i <= last; i++) {
            if (i < 0) {
                break;
            }

            View currentView = getChildAtPosition(i, adapterView);
            if (currentView == null) {
                // the position without a child view is reported, with no view
                mostVisible = i;
                targetView = null;
                break;
            }

            View trackView = getViewToTrack(currentView);

            int visiblePercent = getVisiblePercent(trackView);

            if (this.percentListener != null) {
                this.percentListener.onPercentChanged(i, currentView, visiblePercent);
            }

            // The comparison is strict, so ties keep the earlier position. A pass where every
            // percent is 0 and no child is missing leaves mostVisible at -1 and changes nothing.
            if (visiblePercent > maxArea) {
                maxArea = visiblePercent;
                mostVisible = i;
                targetView = currentView;
            }
        }

        // Listeners fire only when the choice changes: the old position is detached before the new
        // one is attached, and stateListener must be non-null by then.
        if (mostVisible != -1 && mostVisible != currentPosition) {
            // "Move" previously visible view to its off screen position
            if (currentPosition != -1) {
                stateListener.onViewDetached(currentPosition, currentView);
            }

            currentPosition = mostVisible;
            currentView = targetView;
            stateListener.onViewAttached(mostVisible, targetView);
            this.firstVisible = adapterView.getFirstVisiblePosition();
            this.lastVisible = adapterView.getLastVisiblePosition();
        }
    }

    public void onScroll(ChildrenAccessor adapterView) {
        updateVisibility(adapterView);
    }

    private boolean isBottomVisible(int h) {
        return visibleRect.bottom > 0 && visibleRect.bottom < h;
    }

    private boolean isTopVisible() {
        return visibleRect.top > 0;
    }

    /**
     * After a reset, the next pass attaches without a detach call.
     */
    public void reset() {
        currentPosition = -1;
        currentView = null;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }


}

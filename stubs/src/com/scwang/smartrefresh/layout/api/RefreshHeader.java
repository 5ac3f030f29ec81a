/* Stand-in for SmartRefreshLayout 1.1 (not served): a pull-to-refresh and load-more layout. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

/** The header shown above the content while it is pulled down and while it refreshes. */
public interface RefreshHeader {
    View getView();

    SpinnerStyle getSpinnerStyle();

    /** The header is put in the layout; height is its own, maxDragHeight the farthest pull. */
    void attachKernel(RefreshKernel kernel, int height, int maxDragHeight);

    /** The refresh starts. */
    void startAnimation(RefreshLayout layout, int height, int maxDragHeight);

    /** The refresh ended; returns how long (ms) the header stays before it closes. */
    int finishRefresh(RefreshLayout layout, boolean success);

    void onStateChanged(RefreshLayout layout, RefreshState oldState, RefreshState newState);

    /** The pull was let go past the header's height. */
    void releaseDrag(RefreshLayout layout, int height, int maxDragHeight);

    void setPrimaryColors(int... colors);

    void onDragMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight);

    boolean supportsHorizontalDrag();

    void onDragFraction(float fraction, int maxDragHeight, int height);
}

/*
 * Keeps the child's layout top and a wanted offset. Every layout records where the parent placed
 * the child and reapplies the offset. setTopAndBottomOffset moves the view by the difference
 * between the wanted shift and the shift it already has.
 */
package unnamed;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

/**
 * A behavior that keeps its view moved up or down by an offset from where the layout puts it
 * (the design library's own one is package-private). The offset survives later layouts.
 */
public class ViewOffsetBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {
    private V view;
    private int layoutTop;
    private int offsetTop;

    public ViewOffsetBehavior() {
    }

    public ViewOffsetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
        // Letting the parent lay out first puts the child back at its layout position, so
        // layoutTop is the unshifted top.
        parent.onLayoutChild(child, layoutDirection);
        view = child;
        layoutTop = child.getTop();
        applyOffset();
        return true;
    }

    /**
     * Returns whether the offset changed. Before the first layout the offset is only kept.
     */
    protected boolean setTopAndBottomOffset(int offset) {
        if (offsetTop == offset) {
            return false;
        }
        offsetTop = offset;
        applyOffset();
        return true;
    }

    protected int getTopAndBottomOffset() {
        return offsetTop;
    }

    private void applyOffset() {
        if (view != null) {
            // Moves only by the missing amount: e.g. layoutTop 100, current top 110 and offset 30
            // move the view by 30 - 10 = 20, ending at 130.
            ViewCompat.offsetTopAndBottom(view, offsetTop - (view.getTop() - layoutTop));
        }
    }
}

/*
 * Exposes child views, header count and first and last visible positions for visibility
 * calculations.
 */
package unnamed;

import android.view.View;

/**
 * 辅助支持ListView和RecyclerView控件
 */
public interface ChildrenAccessor {
    View getChildAt(int position);

    int getChildCount();

    int getHeaderCount();


    int getFirstVisiblePosition();

    int getLastVisiblePosition();

}

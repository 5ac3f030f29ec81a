/*
 * Gives every RecyclerView item a 4dp offset on both left and right, leaving top and bottom
 * untouched, so neighbouring items end up 8dp apart.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing = DensityUtil.dpToPx(4);

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

        outRect.left = spacing;
        outRect.right = spacing;
    }
}

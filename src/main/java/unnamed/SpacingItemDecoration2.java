/*
 * Pads every RecyclerView item by one fixed amount on all four sides; instances are created
 * through of().
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class SpacingItemDecoration2 extends RecyclerView.ItemDecoration {

    private int spacing;

    private SpacingItemDecoration2(int spacing) {
        this.spacing = spacing;
    }


    public static SpacingItemDecoration2 of(int spacing) {
        return new SpacingItemDecoration2(spacing);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        // Neighbours each add their own offset, so spacing 8 leaves 16 between two items but only
        // 8 at the list edges.
        outRect.left = spacing;
        outRect.right = spacing;
        outRect.top = spacing;
        outRect.bottom = spacing;
    }
}

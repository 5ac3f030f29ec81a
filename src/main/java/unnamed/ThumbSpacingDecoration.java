/*
 * Adds a 13 dp left inset before the first item of the RecyclerView and gives every other item no
 * offset.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ThumbSpacingDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getLayoutManager().getPosition(view);
        if (position == 0) {
            outRect.set(DensityUtil.dpToPx(13), 0, 0, 0);
        }
    }
}

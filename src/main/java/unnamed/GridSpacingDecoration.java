/*
 * Adds right and bottom gaps to type-2 grid items. Column counting restarts after each type-1
 * header, so every fourth item after a header gets no right gap.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private int lastHeaderPosition;

    public GridSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int itemType = parent.getAdapter().getItemViewType(position);
        // Find the nearest header (type 1) at or above this position
        for (int i = position; i >= 0; i--) {
            int previousTypeValue = parent.getAdapter().getItemViewType(i);
            if (previousTypeValue == 1) {
                lastHeaderPosition = i;
                break;
            }
        }

        // Example: with a header at 3, items 4, 5 and 6 give remainders 1, 2 and 3 and keep their
        // right gap, while item 7 gives (7 - 3) % 4 = 0 and loses it.
        if (itemType == 2) {
            outRect.right = spacing;
            outRect.bottom = spacing;

            int mod = (position - lastHeaderPosition) % 4;
            if (mod == 0) {
                outRect.right = 0;
            }
        }

    }
}

/*
 * Adds a horizontal padding, given in pixels, before the first item and after the last item of a
 * RecyclerView; middle items and views without RecyclerView layout params get the superclass
 * offsets.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 预留左右padding的Decoration
 */
public class EdgePaddingDecoration extends RecyclerView.ItemDecoration {

    private int padding;

    public EdgePaddingDecoration(int padding) {
        this.padding = padding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // 位于边缘的Item左右增加padding
        if (lp instanceof RecyclerView.LayoutParams) {
            int position = ((RecyclerView.LayoutParams) lp).getViewLayoutPosition();
            // Position 0 is checked first, so a list of one item gets only the left padding.
            if (position == 0) {
                outRect.set(padding, 0, 0, 0);
            } else {
                RecyclerView.Adapter adapter = parent.getAdapter();
                // With no adapter the count is 0, so the last index becomes -1 and matches no
                // position.
                int count = adapter == null ? 0 : adapter.getItemCount();
                count--;
                if (count == position) {
                    outRect.set(0, 0, padding, 0);
                } else {
                    super.getItemOffsets(outRect, view, parent, state);
                }
            }
        } else {
            super.getItemOffsets(outRect, view, parent, state);
        }
    }

}

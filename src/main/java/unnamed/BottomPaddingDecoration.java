/*
 * Gives the last item of a RecyclerView a bottom offset so the list ends with spare space; other
 * items, and views whose layout params are not RecyclerView's, get the superclass offsets.
 */
package unnamed;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.izuiyou.common.base.BaseApplication;

public class BottomPaddingDecoration extends RecyclerView.ItemDecoration {
    /**
     * 16dp turned into pixels once, when the decoration is built, from the application's display
     * metrics; at density 2.0 it is 32px.
     */
    int bottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,16, BaseApplication.getAppContext().getResources().getDisplayMetrics());

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // 最后一个Item底部增加padding
        if (lp instanceof RecyclerView.LayoutParams){
            int position = ((RecyclerView.LayoutParams) lp).getViewLayoutPosition();
            RecyclerView.Adapter adapter = parent.getAdapter();
            // With no adapter the count is 0, so the last index becomes -1 and matches no
            // position.
            int count = adapter == null ? 0 : adapter.getItemCount();
            count--;
            if (count == position){
                outRect.set(0,0,0,bottom);
            }else {
                super.getItemOffsets(outRect, view, parent,state);
            }
        } else {
            super.getItemOffsets(outRect, view, parent,state);
        }
    }
}

/*
 * Supplies one centred TextView as the PowerAdapter element for an empty comment list; init must
 * run before getView, which returns null until then.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.widget.recyclerview.PowerAdapter;

/**
 * The row a comment list shows when it has no comments; its view is made by init.
 */
public class CommentEmptyView implements PowerAdapter.Element {

    private TextView view;

    /**
     * Builds a fresh view on each call, full width and wrapped height so it fits as a RecyclerView
     * row, with 24dp of padding on every side, e.g. 72px at density 3.
     */
    public void init(Context context) {
        view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        int padding = DensityUtil.dpToPx(24);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(context.getResources().getColor(R.color.CT_3));
        view.setText("还没有评论");
    }

    @Override
    public View getView() {
        return view;
    }
}

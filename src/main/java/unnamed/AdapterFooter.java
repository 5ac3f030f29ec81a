/*
 * A centered text row used as a PowerAdapter element. attachContext builds the TextView, so
 * getView returns null until it has been called, and each call replaces the view.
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
 * The footer row of a comment list while it pages; its view is made once a context is attached.
 */
public class AdapterFooter implements PowerAdapter.Element {

    private TextView view;

    public void attachContext(Context context) {
        view = new TextView(context);
        // RecyclerView layout params, so the row spans the list's width and wraps its text height.
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setGravity(Gravity.CENTER);
        // 12 dp on every side, converted to pixels for the device's density.
        int padding = DensityUtil.dpToPx(12);
        view.setPadding(padding, padding, padding, padding);
        view.setTextColor(context.getResources().getColor(R.color.CT_3));
    }

    @Override
    public View getView() {
        return view;
    }
}

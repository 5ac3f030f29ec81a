/*
 * Looks up SearchPostFragment's three views inside the inflated root and assigns them to its
 * fields, each lookup throwing if the id is absent or the type differs. unbind nulls those fields
 * again.
 */
package cn.galbelor.zyspeed.ui.search.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import butterknife.internal.Utils;

public class SearchPostFragment_ViewBinding implements Unbinder {
    private SearchPostFragment target;

    public SearchPostFragment_ViewBinding(SearchPostFragment target, View source) {
        this.target = target;

        target.loading = Utils.findRequiredViewAsType(source, R.id.loading, "field 'loading'", RelativeLayout.class);
        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler, "field 'recycler'", RecyclerView.class);
        target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SmartRefreshLayout.class);
    }

    @Override
    public void unbind() {
        SearchPostFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes a second unbind fail the null check above.
        this.target = null;

        target.loading = null;
        target.recycler = null;
        target.refresh = null;
    }

}

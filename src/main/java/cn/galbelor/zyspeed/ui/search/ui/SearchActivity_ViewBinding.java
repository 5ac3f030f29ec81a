/*
 * Wires SearchActivity's annotated fields and click handlers to views inside a given root, and
 * undoes that wiring in unbind. The constructor fills the five view fields and routes the clear
 * and cancel views to clearSearchInput and cancel through debouncing listeners. The two clicked
 * views are kept in fields so unbind can detach their listeners.
 */
package cn.galbelor.zyspeed.ui.search.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.TBViewPager;
import cn.galbelor.zyspeed.ui.widget.indicator.MagicIndicator;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SearchActivity_ViewBinding implements Unbinder {
    private SearchActivity target;

    public SearchActivity_ViewBinding(SearchActivity target, View source) {
        this.target = target;

        // Each required lookup throws if the id is missing or the view has another type; the
        // description string names the field or method in that error.
        target.searchInput = Utils.findRequiredViewAsType(source, R.id.search_input, "field 'searchInput'", EditText.class);
        View view;
        view = Utils.findRequiredView(source, R.id.search_input_clear, "field 'search_input_clear' and method 'clearSearchInput'");
        target.search_input_clear = view;
        // Kept so unbind can remove this listener later.
        searchInputClearView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clearSearchInput();
            }
        });
        target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", LinearLayout.class);
        target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", MagicIndicator.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", TBViewPager.class);
        view = Utils.findRequiredView(source, R.id.cancel, "method 'cancel'");
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.cancel();
            }
        });
    }

    @Override
    public void unbind() {
        SearchActivity target = this.target;
        // target is nulled on the first call, so a second unbind throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.searchInput = null;
        target.search_input_clear = null;
        target.header = null;
        target.indicator = null;
        target.viewPager = null;

        // Detaching the listeners drops the anonymous classes' references to the activity.
        searchInputClearView.setOnClickListener(null);
        searchInputClearView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;
    }

    private View searchInputClearView;
    private View cancelView;
}

/* Stand-in for SmartRefreshLayout 1.1 (not served): a pull-to-refresh and load-more layout. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** The footer shown under the content while more is loaded. */
public interface RefreshFooter {
    View getView();

    /** Shows that nothing more can be loaded; returns whether the footer shows it. */
    boolean setNoMoreData(boolean noMoreData);
}

/* Stand-in for SmartRefreshLayout 1.1 (not served): a pull-to-refresh and load-more layout. */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/** What a header may ask of its layout. */
public interface RefreshKernel {
    void setHeaderBackground(View header, int color);
}

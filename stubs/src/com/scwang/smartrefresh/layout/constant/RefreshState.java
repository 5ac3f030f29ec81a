/* Stand-in for SmartRefreshLayout 1.1 (not served): a pull-to-refresh and load-more layout. */
package com.scwang.smartrefresh.layout.constant;

/** Where a refresh layout is: pulled, refreshing, loading more, finishing, or at rest. */
public enum RefreshState {
    /**
     * The library's enum has more states than these, such as PullUpToLoad, ReleaseToLoad and the
     * two-level states.
     */
    None, PullDownToRefresh, ReleaseToRefresh, Refreshing, RefreshFinish, Loading, LoadFinish
}

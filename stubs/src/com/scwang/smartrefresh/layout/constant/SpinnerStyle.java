/* Stand-in for SmartRefreshLayout 1.1 (not served): a pull-to-refresh and load-more layout. */
package com.scwang.smartrefresh.layout.constant;

/** How a header moves while pulled: along with the content, or fixed behind it. */
public enum SpinnerStyle {
    /**
     * The library also has Scale, FixedFront and MatchLayout.
     */
    Translate, FixedBehind
}

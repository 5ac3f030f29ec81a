/*
 * Adds nothing to LinearLayout beyond its two constructors, so layouts and code can tell an ad
 * row's outer box by its class.
 */
package cn.galbelor.zyspeed.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The outer box of an ad row in a feed.
 */
public class ADLinearLayout extends LinearLayout {

    public ADLinearLayout(Context context) {
        super(context);
    }

    public ADLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

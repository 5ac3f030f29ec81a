/*
 * Gives the support LinearLayoutCompat a one-call way to set a divider with insets on each side.
 */
package cn.galbelor.zyspeed.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;

/**
 * The support library's LinearLayoutCompat whose divider a skin helper (DividerSkinHelper) sets.
 */
public class LinearLayoutCompat extends android.support.v7.widget.LinearLayoutCompat {

    public LinearLayoutCompat(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets the divider, inset by the given left, top, right and bottom.
     */
    public void a(Drawable divider, int left, int top, int right, int bottom) {
        // Each call wraps the given drawable anew, so repeated calls replace the insets rather
        // than add to them.
        setDividerDrawable(new InsetDrawable(divider, left, top, right, bottom));
    }
}

/*
 * A horizontal LinearLayout: every constructor sets the orientation after the superclass has
 * applied the XML attributes, so the children always lie in a row.
 */
package cn.galbelor.zyspeed.ui.post.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import unnamed.DensityUtil;

public class IndicatorView extends LinearLayout {

    /**
     * Six dp converted to pixels once, when the class is initialised.
     */
    private final static int DOT_SPACING = DensityUtil.dpToPx(6.0F);

    public IndicatorView(Context context) {
        super(context);
        initView();
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        setOrientation(LinearLayout.HORIZONTAL);
    }
}

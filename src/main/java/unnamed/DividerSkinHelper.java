/*
 * Reads a skinnable divider drawable and its four insets from a view's XML attributes and hands
 * them to the owning LinearLayoutCompat, and again whenever the skin changes. loadFromAttributes
 * fills the fields and then calls applySkin, which resolves the resource for the current skin and
 * passes the drawable and insets to the owner.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.widget.LinearLayoutCompat;

import skin.support.widget.SkinCompatHelper;

/**
 * 从xml获取可换肤的divider
 */

public class DividerSkinHelper extends SkinCompatHelper {

    /**
     * 0 stands for no divider; applySkin then returns without touching the owner.
     */
    private int dividerRes = 0;
    private int dividerLeft = 0;
    private int dividerTop = 0;
    private int dividerRight = 0;
    private int dividerBottom = 0;
    private final LinearLayoutCompat owner;

    public DividerSkinHelper(LinearLayoutCompat owner) {
        this.owner = owner;
    }

    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        final Context context = owner.getContext();
        // Indices follow the SkinDividerHelper styleable: 0 the drawable, 1 bottom inset, 2 left,
        // 3 top, 4 right; attributes not set keep their field values.
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SkinDividerHelper, defStyleAttr, 0);

        try {
            if (a.hasValue(0)) {
                dividerRes = a.getResourceId(0, 0);
            }
            if (a.hasValue(2)) {
                dividerLeft = a.getDimensionPixelSize(2, 0);
            }
            if (a.hasValue(3)) {
                dividerTop = a.getDimensionPixelSize(3, 0);
            }
            if (a.hasValue(4)) {
                dividerRight = a.getDimensionPixelSize(4, 0);
            }
            if (a.hasValue(1)) {
                dividerBottom = a.getDimensionPixelSize(1, 0);
            }
        } finally {
            a.recycle();
        }

        applySkin();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void applySkin() {
        // The checked id is stored back, so a 0 result also stops every later applySkin call.
        dividerRes = checkResourceId(dividerRes);
        if (dividerRes == 0) {
            return;
        }
        Drawable drawable = ResourceHelper.getInstance().getDrawable(dividerRes);
        owner.a(drawable, dividerLeft, dividerTop, dividerRight, dividerBottom);
    }

}

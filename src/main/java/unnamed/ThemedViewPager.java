/*
 * Reads background attributes at construction and re-applies them when applySkin is called,
 * telling the helper about every later background resource.
 */
package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import skin.support.widget.SkinCompatBackgroundHelper;
import skin.support.widget.SkinCompatSupportable;

/**
 * Skinnable ViewPager which passes its background resource to a SkinCompatBackgroundHelper
 */
public class ThemedViewPager extends ViewPager implements SkinCompatSupportable {
    private SkinCompatBackgroundHelper themeHelper = new SkinCompatBackgroundHelper(this);

    public ThemedViewPager(Context context) {
        this(context, null);
    }

    public ThemedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        themeHelper.loadFromAttributes(attrs, 0);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        // Field initializers run after the super constructor, so a call arriving during that
        // construction would see themeHelper still null.
        if (themeHelper != null) {
            themeHelper.onSetBackgroundResource(resId);
        }
    }

    @Override
    public void applySkin() {
        if (themeHelper != null) {
            themeHelper.applySkin();
        }
    }
}

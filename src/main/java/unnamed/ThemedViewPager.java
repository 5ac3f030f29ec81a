package unnamed;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ThemeAware ViewPager which passes its background resource to a ThemeHelper
 */
public class ThemedViewPager extends ViewPager implements ThemeAware {
    /**
     * Overrides called from the ViewPager constructor run before this initializer and see null,
     * which is why the methods below check for it.
     */
    private ThemeHelper themeHelper = new ThemeHelper(this);

    public ThemedViewPager(Context context) {
        this(context, null);
    }

    public ThemedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attrs is null when the view is built from code.
        themeHelper.loadFromAttributes(attrs, 0);
    }

    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if (themeHelper != null) {
            themeHelper.applyBackgroundResource(resId);
        }
    }

    @Override
    public void releaseResources() {
        if (themeHelper != null) {
            themeHelper.releaseResources();
        }
    }
}

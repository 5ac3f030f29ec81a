/*
 * A FrameLayout the app's layouts extend; it offers only the three-argument constructor, so
 * subclasses must call it.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The app's base of its frame layouts.
 */
public class BaseLayout extends FrameLayout {
    public BaseLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

/* Stand-in for skin-support's SkinCompatBackgroundHelper (not served): keeps a view's background resource and sets it again on applySkin. */
package skin.support.widget;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import skin.support.SkinCompatManager;

/**
 * The skinned background of one view: the android:background resource from its attributes, or
 * the last one passed to onSetBackgroundResource.
 */
public class SkinCompatBackgroundHelper extends SkinCompatHelper {
    private static final int[] ATTRS = {android.R.attr.background};

    private final View view;
    private int backgroundResId = INVALID_ID;

    public SkinCompatBackgroundHelper(View view) {
        this.view = view;
    }

    /**
     * attrs may be null for a view built from code; then nothing is read.
     */
    public void loadFromAttributes(AttributeSet attrs, int defStyleAttr) {
        if (attrs == null) {
            return;
        }
        TypedArray a = view.getContext().obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
        try {
            backgroundResId = checkResourceId(a.getResourceId(0, INVALID_ID));
        } finally {
            a.recycle();
        }
    }

    /**
     * Called after the view has set the background itself, so only the id is kept here.
     */
    public void onSetBackgroundResource(int resId) {
        backgroundResId = checkResourceId(resId);
    }

    /**
     * Sets the background again from its id, under the current skin, keeping the view's padding. Colours given as
     * resources other than drawables or colours are left as they are.
     */
    @Override
    public void applySkin() {
        if (backgroundResId == INVALID_ID) {
            return;
        }
        String type = view.getResources().getResourceTypeName(backgroundResId);
        if (!"color".equals(type) && !"drawable".equals(type) && !"mipmap".equals(type)) {
            return;
        }
        Drawable drawable = ContextCompat.getDrawable(view.getContext(),
                SkinCompatManager.getInstance().getTargetResId(view.getContext(), backgroundResId));
        if (drawable == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        ViewCompat.setBackground(view, drawable);
        view.setPadding(left, top, right, bottom);
    }
}

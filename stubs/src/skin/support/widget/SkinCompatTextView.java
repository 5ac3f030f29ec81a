/* Stand-in for skin-support's SkinCompatTextView (not served): an AppCompatTextView whose background and text colour resources follow the skin. */
package skin.support.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import skin.support.SkinCompatManager;

/**
 * A text view that keeps its background and text colour resource ids and sets them again on
 * applySkin.
 */
public class SkinCompatTextView extends AppCompatTextView implements SkinCompatSupportable {
    /**
     * Only textColor and the background are kept in this stub; skin-support's text view also
     * re-skins textColorHint, compound drawables and textAppearance colours.
     */
    private static final int[] ATTRS = {android.R.attr.textColor};

    private SkinCompatBackgroundHelper backgroundHelper;
    private int textColorResId = SkinCompatHelper.INVALID_ID;

    public SkinCompatTextView(Context context) {
        this(context, null);
    }

    public SkinCompatTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public SkinCompatTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backgroundHelper = new SkinCompatBackgroundHelper(this);
        backgroundHelper.loadFromAttributes(attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS, defStyleAttr, 0);
            try {
                textColorResId = SkinCompatHelper.checkResourceId(a.getResourceId(0, SkinCompatHelper.INVALID_ID));
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * The super constructor calls this before backgroundHelper is set, hence the null check.
     */
    @Override
    public void setBackgroundResource(int resId) {
        super.setBackgroundResource(resId);
        if (backgroundHelper != null) {
            backgroundHelper.onSetBackgroundResource(resId);
        }
    }

    public void setTextColorResource(int colorResId) {
        textColorResId = SkinCompatHelper.checkResourceId(colorResId);
        applyTextColor();
    }

    private void applyTextColor() {
        if (textColorResId == SkinCompatHelper.INVALID_ID) {
            return;
        }
        ColorStateList colors = ContextCompat.getColorStateList(getContext(),
                SkinCompatManager.getInstance().getTargetResId(getContext(), textColorResId));
        if (colors != null) {
            setTextColor(colors);
        }
    }

    @Override
    public void applySkin() {
        if (backgroundHelper != null) {
            backgroundHelper.applySkin();
        }
        applyTextColor();
    }
}

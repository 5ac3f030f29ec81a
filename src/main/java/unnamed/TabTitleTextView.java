/*
 * A centred, single-line text view that swaps its colour, size and selected state when the strip
 * selects or deselects it. Both colours start as 0, which is transparent, until they are set, and
 * both sizes default to 14 sp.
 */
package unnamed;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.Gravity;

/**
 * A tab title in one colour and size when current, another when not.
 */
public class TabTitleTextView extends AppCompatTextView implements TabTitleView {
    private int normalColor;
    private int selectedColor;
    private int normalSize = 14;
    private int selectedSize = 14;

    public TabTitleTextView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 10 dp on each side, converted to pixels, sets the room around the text.
        int padding = DensityUtil.dpToPx(10);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    /** A colour resource. */
    public void setNormalColor(int colorRes) {
        // Resolved now against this view's context; the new colour shows only at the next
        // onSelected or onDeselected, and the same holds for the other setters.
        normalColor = ContextCompat.getColor(getContext(), colorRes);
    }

    /** A colour resource. */
    public void setSelectedColor(int colorRes) {
        selectedColor = ContextCompat.getColor(getContext(), colorRes);
    }

    /** In sp. */
    public void setNormalSize(int size) {
        normalSize = size;
    }

    /** In sp. */
    public void setSelectedSize(int size) {
        selectedSize = size;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        // Sizes are in sp, so they follow the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, selectedSize);
        // setSelected also switches the view's selected-state drawables and colour lists.
        setSelected(true);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, normalSize);
        setSelected(false);
    }
}

package cn.galbelor.zyspeed.ui.widget.customtv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for long texts that fold.
 */
public class ExpandableTextView extends TextView {

    /**
     * Whether a text is unfolded; lists keep one per item so that a row shows its item's state
     * again when it is bound anew.
     */
    public static class ExpandState {
        public boolean expanded;
    }

    public ExpandableTextView(Context context) {
        super(context);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

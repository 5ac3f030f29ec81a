/*
 * bindContent builds the shown text, which may start with "回复 " and a coloured name. It records
 * where the name ends and applies the line limit from the item's ExpandState; setTextMaxLine
 * changes the limit used while folded. onTouchEvent keeps the point where each touch went down.
 * The click listener set in init uses that point to tell whether the tap was on the name, then
 * calls the single-click listener.
 */
package cn.galbelor.zyspeed.ui.widget.customtv;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

/**
 * A text view for long texts that fold: it shows at most the set number of lines until its item's
 * state is unfolded. A comment's text may start with the name of the comment it answers; a
 * single tap tells whether it was on that name.
 */
public class ExpandableTextView extends TextView {

    /**
     * Whether a text is unfolded; lists keep one per item so that a row shows its item's state
     * again when it is bound anew.
     */
    public static class ExpandState {
        /**
         * Read only when text is bound or the line limit is set; changing it afterwards has no
         * effect until one of those runs again.
         */
        public boolean expanded;
    }

    public interface OnSingleClickListener {
        /**
         * A single tap on the text; onSourceName is true when it was on the name of the comment
         * the text answers.
         */
        void onPlayStateChanged(boolean onSourceName);
    }

    /** While false, taps are not reported. */
    public boolean clickEnabled = true;

    private OnSingleClickListener singleClickListener;
    private ExpandState state;
    /**
     * Limit while folded; the default never folds.
     */
    private int maxLines = Integer.MAX_VALUE;
    /**
     * Offset just past the answered name in the shown text. It is 0 when there is no name, and
     * isOnSourceName then always answers false.
     */
    private int sourceNameEnd;
    private float downX;
    private float downY;

    public ExpandableTextView(Context context) {
        super(context);
        init();
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEnabled && singleClickListener != null) {
                    singleClickListener.onPlayStateChanged(isOnSourceName());
                }
            }
        });
    }

    public void setOnSingleClickListener(OnSingleClickListener listener) {
        this.singleClickListener = listener;
    }

    /**
     * Shows text, prefixed with "回复 name：" when sourceName is given; state decides whether it
     * is folded.
     */
    public void bindContent(String text, String sourceName, ExpandState state) {
        this.state = state;
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // Reset on every bind, so a reused row without a name does not keep the previous row's
        // end.
        sourceNameEnd = 0;
        if (!TextUtils.isEmpty(sourceName)) {
            builder.append("回复 ");
            int start = builder.length();
            builder.append(sourceName);
            sourceNameEnd = builder.length();
            // Only the name is coloured; "回复 " and "：" keep the text colour. Example: for the name
            // "Ann", "回复 " is 3 characters, the name spans 3 to 6, and sourceNameEnd = 6.
            builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.CH_1)), start, sourceNameEnd,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.append("：");
        }
        if (text != null) {
            builder.append(text);
        }
        setText(builder);
        applyMaxLines();
    }

    public void setTextMaxLine(int maxLines) {
        this.maxLines = maxLines;
        applyMaxLines();
    }

    private void applyMaxLines() {
        // No state counts as folded; an unfolded state shows every line.
        setMaxLines(state != null && state.expanded ? Integer.MAX_VALUE : maxLines);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Kept from the down event because the click comes later, on the up event, and this
            // point is what says where the tap began.
            downX = event.getX();
            downY = event.getY();
        }
        // super still handles the touch, and that is what raises the click.
        return super.onTouchEvent(event);
    }

    /**
     * Whether the last touch fell on the answered name, which the first line starts with.
     */
    private boolean isOnSourceName() {
        if (sourceNameEnd == 0 || getLayout() == null) {
            return false;
        }
        // Removes the padding to turn the tap into layout coordinates, then finds the line and the
        // character offset under it.
        int line = getLayout().getLineForVertical((int) (downY - getTotalPaddingTop()));
        int offset = getLayout().getOffsetForHorizontal(line, downX - getTotalPaddingLeft());
        // Everything up to the end of the name counts, "回复 " included. In the example above,
        // offsets 0 to 6 give true and 7 onward give false.
        return offset <= sourceNameEnd;
    }
}

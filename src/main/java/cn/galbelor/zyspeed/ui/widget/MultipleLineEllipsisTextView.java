/*
 * setEllipsisText shows the whole text first, then posts cutToLines so that it runs once the text
 * has a layout. When the layout has more lines than allowed, cutToLines replaces the text with a
 * shortened copy followed by "…" and the tail. It also installs a click listener that either calls
 * moreListener or puts fullText back. fullText keeps the uncut text so it can be restored.
 */
package cn.galbelor.zyspeed.ui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;

/**
 * A text shown in at most a number of lines; a longer one is cut at the end of the last line and
 * ends with a tail (the end description, e.g. "more") in its own colour. Clicking the cut text shows
 * it whole.
 */
public class MultipleLineEllipsisTextView extends AppCompatTextView {

    private String endDesc = "...";
    /**
     * Opaque ARGB colour of the tail when setEndDescColor is not called.
     */
    private int endDescColor = 0xff3db4ff;
    private CharSequence fullText = "";
    /**
     * The default never cuts, since no layout has more lines than this.
     */
    private int maxLineCount = Integer.MAX_VALUE;
    private OnClickListener moreListener;

    public MultipleLineEllipsisTextView(Context context) {
        super(context);
    }

    public MultipleLineEllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEndDesc(String endDesc) {
        this.endDesc = endDesc;
    }

    public void setEndDescColor(int color) {
        this.endDescColor = color;
    }

    /**
     * Shows text in textColor in at most maxLines lines. moreListener, when not null, hears clicks
     * on a cut text instead of it being shown whole. id names what the text belongs to (-1: none)
     * and is kept as the view's tag.
     */
    public void setEllipsisText(String text, OnClickListener moreListener, long id, int textColor, int maxLines) {
        this.fullText = text == null ? "" : text;
        this.moreListener = moreListener;
        this.maxLineCount = maxLines;
        setTag(id);
        setTextColor(textColor);
        setText(fullText);
        // Drops any listener left from an earlier cut, so a text that now fits takes no click.
        setOnClickListener(null);
        post(new Runnable() {
            @Override
            public void run() {
                cutToLines();
            }
        });
    }

    private void cutToLines() {
        Layout layout = getLayout();
        // With no layout yet, or few enough lines, the text stays whole.
        if (layout == null || layout.getLineCount() <= maxLineCount) {
            return;
        }
        // Keeps the text up to the end of the last allowed line, minus room for the tail and the
        // one-character "…". Example: maxLines 2, second line ending at offset 40, a 2-character
        // tail: end = 40 − 2 − 1 = 37, and 37 + 1 + 2 gives 40 characters again. Clamped at 0 when
        // the tail is longer than the lines.
        int end = Math.max(0, layout.getLineEnd(maxLineCount - 1) - endDesc.length() - 1);
        SpannableStringBuilder cut = new SpannableStringBuilder(fullText.subSequence(0, end));
        cut.append("…");
        int start = cut.length();
        cut.append(endDesc);
        // Only the tail is coloured; the kept text and the "…" keep textColor.
        cut.setSpan(new ForegroundColorSpan(endDescColor), start, cut.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(cut);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (moreListener != null) {
                    moreListener.onClick(v);
                } else {
                    // Cleared before the full text is set, so the whole text is not clickable
                    // again.
                    setOnClickListener(null);
                    setText(fullText);
                }
            }
        });
    }
}

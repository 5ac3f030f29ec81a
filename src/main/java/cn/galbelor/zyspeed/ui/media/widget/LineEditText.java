/*
 * EditText that draws a ruled line under every line of text, and under as many empty lines as the
 * padded height can hold. onDraw draws the lines before calling super, so the text is painted on
 * top of them.
 */
package cn.galbelor.zyspeed.ui.media.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

/**
 * A text field drawn on ruled lines, one under each line of text.
 */
public class LineEditText extends AppCompatEditText {
    private final Paint linePaint = new Paint();

    public LineEditText(Context context) {
        this(context, null);
    }

    public LineEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        // The color is black at low alpha, so the rules look faint.
        linePaint.setColor(0x33000000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int lineHeight = getLineHeight();
        // The count is the larger of the number of text lines and the number of lines that fit;
        // for example, 300 px of inner height at 40 px per line gives 7. The divisor is at least
        // 1, so a zero line height cannot divide by zero.
        int lines = Math.max(getLineCount(), (getHeight() - getPaddingTop() - getPaddingBottom()) / Math.max(1, lineHeight));
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        for (int i = 1; i <= lines; i++) {
            // Rule i sits at the bottom of text line i, counted down from the top padding.
            float y = getPaddingTop() + i * lineHeight;
            canvas.drawLine(left, y, right, y, linePaint);
        }
        super.onDraw(canvas);
    }
}

/*
 * Draws its text as a pill: a rounded rectangle of bgColor, as high as the line, with the text
 * inside in textColor and side padding of a quarter of the text size.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Text drawn in textColor over a rounded background of bgColor, as a danmaku's like count.
 */
public class HighlightSpan extends ReplacementSpan {
    private final int textColor;
    private final int bgColor;
    /**
     * Reused on every draw, so drawing creates no new object.
     */
    private final RectF rect = new RectF();

    public HighlightSpan(int textColor, int bgColor) {
        this.textColor = textColor;
        this.bgColor = bgColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            // Leaves the line metrics as the paint's own, so the span does not change the line
            // height.
            paint.getFontMetricsInt(fm);
        }
        // Example: text size 40 gives padding 10, so text 30 pixels wide reserves 50 pixels.
        return (int) Math.ceil(paint.measureText(text, start, end) + padding(paint) * 2);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int color = paint.getColor();
        float width = paint.measureText(text, start, end) + padding(paint) * 2;
        // A radius of half the line height makes the ends semicircles.
        float radius = (bottom - top) / 2f;
        rect.set(x, top, x + width, bottom);
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + padding(paint), y, paint);
        // The paint is shared with the rest of the text, so its original color is restored
        // afterwards.
        paint.setColor(color);
    }

    private static float padding(Paint paint) {
        return paint.getTextSize() / 4;
    }
}

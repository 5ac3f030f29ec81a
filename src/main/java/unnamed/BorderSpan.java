/*
 * A replacement span that draws its text twice, a stroked outline and then a fill, and widens its
 * measured size to fit the stroke.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

/**
 * Text in color with an outline in borderColor, so a danmaku reads on any picture.
 */
public class BorderSpan extends ReplacementSpan {
    private final int color;
    private final int borderColor;

    public BorderSpan(int color, int borderColor) {
        this.color = color;
        this.borderColor = borderColor;
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        if (fm != null) {
            paint.getFontMetricsInt(fm);
        }
        // Adds one border width so the outline is not clipped; ceil rounds a fractional width up.
        return (int) Math.ceil(paint.measureText(text, start, end) + borderWidth(paint));
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        float oldWidth = paint.getStrokeWidth();
        // The text shifts right by half the stroke, because a stroke spreads half its width
        // outside each glyph edge.
        float offset = borderWidth(paint) / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth(paint));
        paint.setColor(borderColor);
        canvas.drawText(text, start, end, x + offset, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        canvas.drawText(text, start, end, x + offset, y, paint);
        // The paint is shared with the surrounding text, so style, width and colour are put back
        // as they were.
        paint.setStyle(oldStyle);
        paint.setStrokeWidth(oldWidth);
        paint.setColor(oldColor);
    }

    private static float borderWidth(Paint paint) {
        // A twelfth of the text size, but at least 1px: 36px text gets a 3px border, and 6px text
        // gets 1px.
        return Math.max(1f, paint.getTextSize() / 12);
    }
}

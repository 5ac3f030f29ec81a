/*
 * View that draws a faint full ring and, over it, an arc covering progress/max of 360 degrees,
 * starting at the top. The setters clamp their values and call invalidate, so the next onDraw
 * shows them. The max and progress accessors are synchronized on the view.
 */
package cn.galbelor.zyspeed.ui.media.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise from the top as progress goes from 0 to max.
 */
public class RoundProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int max = 100;
    private int progress;
    private int roundColor = 0x33FFFFFF;
    private int roundProgressColor = Color.WHITE;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public synchronized void setMax(int max) {
        // max is kept at 1 or more, so onDraw never divides by zero.
        this.max = Math.max(1, max);
        invalidate();
    }

    public synchronized int getMax() {
        return max;
    }

    public synchronized void setProgress(int progress) {
        // With max 100, for example, 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    public void setRoundProgressColor(int color) {
        roundProgressColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is a tenth of the view's smaller side and at least 2 px; for example, a 60x60
        // view gets 6.
        float stroke = Math.max(2, Math.min(getWidth(), getHeight()) / 10f);
        paint.setStrokeWidth(stroke);
        // The oval is inset by half the stroke, so the stroke's outer edge stays inside the view.
        oval.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(roundColor);
        canvas.drawOval(oval, paint);
        paint.setColor(roundProgressColor);
        // -90 degrees is the top of the ring; for example, 25 of 100 sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * progress / max, false, paint);
    }
}

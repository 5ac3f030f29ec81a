/*
 * Draws one rectangle in the colour CM, as wide as the stored percentage of the view's width.
 */
package cn.galbelor.zyspeed.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.galbelor.zyspeed.R;

/**
 * A thin bar filled from the left to the percentage set.
 */
public class HorizontalProgressView extends View {
    private final Paint paint = new Paint();
    private int progress;

    public HorizontalProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.CM));
    }

    /** percent: 0 to 100. */
    public void setProgress(int percent) {
        // Values outside 0 to 100 are clamped, so 150 draws a full bar and -5 an empty one.
        progress = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Dividing by 100f keeps the fraction: 37 percent of a 300 px view ends the bar at 111 px.
        canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
    }
}

/*
 * Draws a fixed-size determinate progress badge: a translucent rounded square, a faint full
 * circle, a white arc sweeping clockwise from three o'clock, and the integer percentage as
 * centered white text. onLevelChange stores the Drawable level and triggers a redraw, and draw
 * reads that level against a 0 to 10000 scale. Sizes are converted from dp and sp with the
 * application's display metrics when the instance is created.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

import com.izuiyou.common.base.BaseApplication;

public class CircularProgressDrawable extends BaseLoadingDrawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    int bgColor = 1711276032;//0x66000000;

    private int level = 0;

    /**
     * Full scale of the level; level 2500 gives 25% and a 90 degree arc.
     */
    private int maxLevel = 10000;

    private int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            100, BaseApplication.getAppContext().getResources().getDisplayMetrics());

    private int textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
            12, BaseApplication.getAppContext().getResources().getDisplayMetrics());

    private int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
            2, BaseApplication.getAppContext().getResources().getDisplayMetrics());

    private RectF arcRect = new RectF();

    public CircularProgressDrawable() {
        setBounds(0, 0, size, size);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(strokeWidth);
        mPaint.setAntiAlias(true);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(textSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);

    }

    @Override
    public boolean isIndeterminate() {
        return false;
    }


    @Override protected void onBoundsChange(Rect bounds) {
        int cx = bounds.centerX();
        int cy = bounds.centerY();
        // Replaces whatever bounds the host sets with a size-by-size square around the requested
        // center. For example, bounds 0,0,400,200 are recentered on 200,100, so the badge keeps
        // its own size instead of stretching.
        bounds.set(cx - size / 2, cy - size / 2, cx + size / 2, cy + size / 2);

        super.onBoundsChange(bounds);
    }

    @Override
    protected boolean onLevelChange(int level) {
        this.level = level;
        invalidateSelf();
        return true;
    }

    @Override public void draw(Canvas canvas) {
        boolean indeterminate = isIndeterminate();
        if (indeterminate && level == 0) {
            return;
        }

        drawProgress(canvas);
    }

    private void drawProgress(Canvas canvas) {
        Rect rect = getBounds();
        float radius = rect.width() * 0.6f / 2;

        // One RectF serves first as the background square and then as the arc's circle box, so
        // draw allocates no rectangles.
        arcRect.set(rect);
        // bg
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(bgColor);
        canvas.drawRoundRect(arcRect, 48, 48, mPaint);

        // background circle
        mPaint.setStyle(Paint.Style.STROKE);
        // The paint is shared, so the style has to go back to STROKE before the circle and the arc
        // are drawn. arcRect now encloses a circle whose radius is 0.3 times the width.
        arcRect.set(
                rect.centerX() - radius,
                rect.centerY() - radius,
                rect.centerX() + radius,
                rect.centerY() + radius
        );
        mPaint.setColor(0x33FFFFFF);
        canvas.drawCircle(rect.centerX(), rect.centerY(), radius, mPaint);

        // text
        float percent = level * 100f / maxLevel;
        String text = ((int) percent) + "%";
        float textLen = textPaint.measureText(text);
        // The baseline sits half the text size below the center, which roughly centers the digits
        // vertically.
        canvas.drawText(text, rect.centerX() - textLen / 2, rect.centerY() + textSize / 2,
                textPaint);

        // progress arc
        mPaint.setColor(Color.WHITE);
        canvas.drawArc(arcRect, 0, level * 360f / maxLevel, false, mPaint);

    }

}

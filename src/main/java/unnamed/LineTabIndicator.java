/*
 * Draws the tab indicator line. onPositionDataProvide stores the titles' bounds. onPageScrolled
 * interpolates the line's left and right edges between the current title and the next by the
 * scroll offset, then redraws. onDraw only paints the last computed lineRect. Any mode other than
 * 2 spans the full title.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A rounded line under the current title. Mode 0 spans the title's width, 2 is lineWidth wide
 * and centred under it. It slides along as the pager scrolls.
 */
public class LineTabIndicator extends View implements TabIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF lineRect = new RectF();
    private List<Rect> titleBounds = new ArrayList<>();
    private int mode;
    private float lineWidth;
    private float lineHeight;
    private float roundRadius;

    public LineTabIndicator(Context context) {
        super(context);
        // Default thickness is 3 dp until setLineHeight changes it.
        lineHeight = DensityUtil.dpToPx(3);
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /** A colour resource. */
    public void setColorRes(int colorRes) {
        paint.setColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    @Override
    public void onPositionDataProvide(List<Rect> titleBounds) {
        this.titleBounds = titleBounds;
        // Places the line under the first title as soon as the bounds arrive.
        onPageScrolled(0, 0, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleBounds.isEmpty()) {
            return;
        }
        // Both indices are clamped, so on the last page next equals current and the line does not
        // move.
        Rect current = titleBounds.get(Math.min(Math.max(position, 0), titleBounds.size() - 1));
        Rect next = titleBounds.get(Math.min(Math.max(position + 1, 0), titleBounds.size() - 1));
        // Titles spanning 0..100 and 120..260 at offset 0.5 in mode 0 give left 60 and right 180.
        // In mode 2 with lineWidth 40, the centres are 50 and 190, so the line runs 100..140.
        float left = lineLeft(current) + (lineLeft(next) - lineLeft(current)) * positionOffset;
        float right = lineRight(current) + (lineRight(next) - lineRight(current)) * positionOffset;
        // The line sits on the view's bottom edge, using the height at the time of the call.
        lineRect.set(left, getHeight() - lineHeight, right, getHeight());
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0, 0);
    }

    private float lineLeft(Rect title) {
        return mode == 2 ? title.centerX() - lineWidth / 2 : title.left;
    }

    private float lineRight(Rect title) {
        return mode == 2 ? title.centerX() + lineWidth / 2 : title.right;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Before any bounds arrive, lineRect is empty and nothing shows.
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }
}

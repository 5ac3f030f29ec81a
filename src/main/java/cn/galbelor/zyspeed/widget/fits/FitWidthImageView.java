/*
 * Scales its image uniformly so the image's width fills the view's width, and sizes its own height
 * to keep the aspect ratio. Each setImage method records the intrinsic width and height, then
 * scales through an image matrix and requests a layout. onMeasure then derives the width from the
 * spec and the height from the scale, and reapplies the matrix. The drawing cache is freed before
 * a new image is set and on detach.
 */
package cn.galbelor.zyspeed.widget.fits;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import unnamed.BaseImageView;

public class FitWidthImageView extends BaseImageView {

    private int width;
    private int height;
    private int intrinsicWidth;
    private int intrinsicHeight;

    /**
     * Ratio of view width to intrinsic width, applied on both axes; for example, 540 / 1080 = 0.5.
     */
    private float scaleRate;

    public FitWidthImageView(Context context) {
        this(context, null);
    }

    public FitWidthImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FitWidthImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // MATRIX scale type, so the matrix set in applyScaleMatrix decides how the image is drawn.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Width is the spec size minus horizontal padding; the spec height is then replaced by one
        // that keeps the image's aspect ratio. For example, width 540 and a 1080x720 image give
        // scale 0.5 and height 360.
        width = View.MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        height = View.MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        scaleRate = (float) width / intrinsicWidth;
        height = (int) (scaleRate * intrinsicHeight);
        setMeasuredDimension(width, height);
        // Passes false so no requestLayout is issued from inside measure, which would only
        // schedule another pass.
        applyScaleMatrix(false);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keeps the laid-out size so a later image change scales against it.
        width = w;
        height = h;
    }

    /**
     * Records the drawable's intrinsic size before handing it on, then updateScale applies the
     * scale and asks for a new layout so onMeasure recomputes the height for the new aspect ratio;
     * null just clears the image and keeps the old sizes.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        free();
        if (drawable != null) {
            intrinsicWidth = drawable.getIntrinsicWidth();
            intrinsicHeight = drawable.getIntrinsicHeight();
            super.setImageDrawable(drawable);
            updateScale();
        } else {
            super.setImageDrawable(null);
        }
    }

    @Override
    public void setImageResource(int resId) {
        free();
        super.setImageResource(resId);
        // The intrinsic size is read back after super loads the resource; if no drawable results,
        // the previous sizes stay.
        Drawable drawable = getDrawable();
        if (drawable != null) {
            intrinsicWidth = drawable.getIntrinsicWidth();
            intrinsicHeight = drawable.getIntrinsicHeight();
            updateScale();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        free();
        if (bm != null) {
            // The bitmap's pixel size serves as the intrinsic size here.
            intrinsicWidth = bm.getWidth();
            intrinsicHeight = bm.getHeight();
            super.setImageBitmap(bm);
            updateScale();
        } else {
            super.setImageBitmap(null);
        }
    }

    public float getScaleRate() {
        return scaleRate;
    }

    public int getIntrinsicWidth() {
        return intrinsicWidth;
    }

    public int getIntrinsicHeight() {
        return intrinsicHeight;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        free();
    }

    /**
     * Acts only when a drawing cache exists: the image is then cleared and the cache destroyed.
     */
    private void free() {
        if (getDrawingCache() != null) {
            super.setImageBitmap(null);
            destroyDrawingCache();
        }
    }


    private void updateScale() {
        applyScaleMatrix(true);
    }

    /**
     * needMeasure is true after an image change, where requestLayout makes onMeasure derive the
     * new height; onMeasure itself passes false.
     */
    private void applyScaleMatrix(boolean needMeasure) {
        Matrix matrix = new Matrix();

        scaleRate = (float) width / intrinsicWidth;
        matrix.postScale(scaleRate, scaleRate);

        setImageMatrix(matrix);
        if (needMeasure) {
            requestLayout();
        }
    }
}

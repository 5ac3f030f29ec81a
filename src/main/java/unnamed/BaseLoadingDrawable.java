/*
 * Base drawable for loading indicators; subclasses do the drawing and say whether they show
 * progress.
 */
package unnamed;

import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Base of the loading and progress drawables: a translucent drawable that draws itself in full,
 * whatever alpha or colour filter it is given. Determinate ones show the drawable level as their
 * progress.
 */
public abstract class BaseLoadingDrawable extends Drawable {

    public abstract boolean isIndeterminate();

    /**
     * Alpha and colour filters are dropped, so a fade or tint set by the view leaves the drawing
     * unchanged.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

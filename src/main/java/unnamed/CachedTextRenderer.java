/*
 * Draws danmaku whose text is Spanned through a StaticLayout instead of the plain-text path.
 * measure builds the layout, takes its size from it and keeps it in drawState.obj behind a
 * SoftReference. drawText reuses that layout, and rebuilds it when the reference was cleared or a
 * redraw flag is set. A danmaku with no cached layout in obj is handed to the superclass for
 * stroke and text.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;

import java.lang.ref.SoftReference;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.android.SimpleTextCacheStuffer;

public class CachedTextRenderer extends SimpleTextCacheStuffer {
    @Override
    public void measure(BaseDanmaku drawState, TextPaint paint, boolean fromWorker) {
        // Non-Spanned text, null text or a zero-height layout all end at the superclass measure,
        // and obj is left as it was.
        if (drawState.text instanceof Spanned) {
            if (mProxy != null) {
                mProxy.prepareDrawing(drawState, fromWorker);
            }
            CharSequence text = drawState.text;
            if (text != null) {
                // The width is the desired one-line width cut to int plus one, so 120.4 becomes
                // 121. The layout is then at least as wide as the text.
                StaticLayout staticLayout = new StaticLayout(text, paint, (int) StaticLayout.getDesiredWidth(drawState.text, paint) + 1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
                if (staticLayout.getHeight() > 0) {
                    drawState.paintWidth = staticLayout.getWidth();
                    drawState.paintHeight = staticLayout.getHeight();
                    // The SoftReference lets the layout be reclaimed under memory pressure.
                    // drawText sees get() return null and builds the layout again.
                    drawState.obj = new SoftReference(staticLayout);
                    return;
                }
            }
        }
        super.measure(drawState, paint, fromWorker);
    }

    @Override
    public void drawStroke(BaseDanmaku drawState, String text, Canvas canvas, float left, float top, Paint paint) {
        // A danmaku with a cached layout gets no stroke pass; its text is drawn only by the layout
        // in drawText.
        if (drawState.obj == null) {
            super.drawStroke(drawState, text, canvas, left, top, paint);
        }
    }

    @Override
    public void drawText(BaseDanmaku drawState, String text, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorker) {
        if (drawState.obj == null) {
            super.drawText(drawState, text, canvas, left, top, paint, fromWorker);
            return;
        }
        StaticLayout staticLayout = (StaticLayout) ((SoftReference) drawState.obj).get();
        // Bit 1 of requestFlags is read as a measure request and bit 2 as a clip-draw request. The
        // masks -2 and -3 below clear bit 1 and bit 2.
        boolean requestMeasure = (drawState.requestFlags & 1) != 0;
        boolean requestClipDraw = (drawState.requestFlags & 2) != 0;
        boolean needTranslate = left != 0.0f && top != 0.0f;
        boolean translated = true;
        if (requestClipDraw || staticLayout == null) {
            if (requestClipDraw) {
                drawState.requestFlags &= -3;
            } else if (mProxy != null) {
                mProxy.prepareDrawing(drawState, fromWorker);
            }
            if (drawState.text == null) {
                return;
            }
            // When measuring, the layout is sized from the text and paintWidth and paintHeight are
            // refreshed. Otherwise the stored paintWidth is reused as the layout width.
            if (requestMeasure) {
                staticLayout = new StaticLayout(drawState.text, paint, (int) StaticLayout.getDesiredWidth(drawState.text, paint) + 1, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
                drawState.paintWidth = staticLayout.getWidth();
                drawState.paintHeight = staticLayout.getHeight();
                drawState.requestFlags &= -2;
            } else {
                staticLayout = new StaticLayout(drawState.text, paint, (int) drawState.paintWidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            }
            drawState.obj = new SoftReference(staticLayout);
        }
        if (!needTranslate) {
            translated = false;
        } else {
            // save and restore keep the translation from reaching later draws on the same canvas.
            // The layout draws from its own origin, so the canvas is moved to the danmaku position
            // first.
            canvas.save();
            canvas.translate(left, top + paint.ascent());
        }
        staticLayout.draw(canvas);
        if (translated) {
            canvas.restore();
        }
    }

    @Override
    public void clearCaches() {
        super.clearCaches();
        System.gc();
    }

    @Override
    public void clearCache(BaseDanmaku drawState) {
        super.clearCache(drawState);
        // Only the reference is cleared and obj stays non-null, so the next drawText still takes
        // the layout path and rebuilds the layout.
        if (drawState.obj instanceof SoftReference) {
            ((SoftReference) drawState.obj).clear();
        }
    }

    @Override
    public void releaseResource(BaseDanmaku drawState) {
        clearCache(drawState);
        super.releaseResource(drawState);
    }
}

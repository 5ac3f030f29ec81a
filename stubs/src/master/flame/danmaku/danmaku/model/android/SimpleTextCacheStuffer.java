/* Stand-in for DanmakuFlameMaster's SimpleTextCacheStuffer (the danmaku engine, not served): plain one-line text with a shadow stroke. */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class SimpleTextCacheStuffer extends BaseCacheStuffer {

    @Override
    public void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread) {
        if (mProxy != null) {
            mProxy.prepareDrawing(danmaku, fromWorkerThread);
        }
        // This stub measures the whole text as one line, while DanmakuFlameMaster's
        // SimpleTextCacheStuffer splits it at line breaks and measures each line.
        String text = danmaku.text == null ? "" : danmaku.text.toString();
        danmaku.paintWidth = paint.measureText(text) + 2 * danmaku.padding;
        danmaku.paintHeight = paint.getFontSpacing() + 2 * danmaku.padding;
    }

    /**
     * The shadow: the text in the danmaku's shadow colour, one pixel down and right.
     */
    public void drawStroke(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, Paint paint) {
        if (lineText == null || danmaku.textShadowColor == 0) {
            return;
        }
        int color = paint.getColor();
        paint.setColor(danmaku.textShadowColor);
        // This stub always draws the shadow as a copy offset by one pixel, whatever style
        // setDanmakuStyle chose, while DanmakuFlameMaster's stroke follows that style.
        canvas.drawText(lineText, left + 1, top + 1 - paint.ascent(), paint);
        paint.setColor(color);
    }

    public void drawText(BaseDanmaku danmaku, String lineText, Canvas canvas, float left, float top, TextPaint paint, boolean fromWorkerThread) {
        if (lineText != null) {
            canvas.drawText(lineText, left, top - paint.ascent(), paint);
        }
    }

    @Override
    public void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint) {
        String text = danmaku.text == null ? null : danmaku.text.toString();
        float x = left + danmaku.padding;
        float y = top + danmaku.padding;
        drawStroke(danmaku, text, canvas, x, y, paint);
        drawText(danmaku, text, canvas, x, y, paint, false);
    }

    @Override
    public void clearCaches() {
    }

    @Override
    public void clearCache(BaseDanmaku danmaku) {
    }

    @Override
    public void releaseResource(BaseDanmaku danmaku) {
        danmaku.obj = null;
    }
}

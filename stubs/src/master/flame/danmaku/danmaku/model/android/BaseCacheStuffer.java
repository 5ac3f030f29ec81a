/* Stand-in for DanmakuFlameMaster's BaseCacheStuffer (the danmaku engine, not served): measures and draws a danmaku's text. */
package master.flame.danmaku.danmaku.model.android;

import android.graphics.Canvas;
import android.text.TextPaint;

import master.flame.danmaku.danmaku.model.BaseDanmaku;

public abstract class BaseCacheStuffer {

    /**
     * Told before a danmaku's text is drawn and when its resources go.
     */
    public abstract static class Proxy {
        public abstract void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread);

        public abstract void releaseResource(BaseDanmaku danmaku);
    }

    protected Proxy mProxy;

    public void setProxy(Proxy proxy) {
        mProxy = proxy;
    }

    /**
     * Sets the danmaku's paintWidth and paintHeight for the paint.
     */
    public abstract void measure(BaseDanmaku danmaku, TextPaint paint, boolean fromWorkerThread);

    /**
     * Draws the danmaku with its top left corner at (left, top).
     */
    public abstract void drawDanmaku(BaseDanmaku danmaku, Canvas canvas, float left, float top, TextPaint paint);

    public abstract void clearCaches();

    public abstract void clearCache(BaseDanmaku danmaku);

    public void releaseResource(BaseDanmaku danmaku) {
    }
}

/* Stand-in for DanmakuFlameMaster's DanmakuView (the danmaku engine, not served): a view that scrolls its danmakus from right to left on the danmaku clock. */
package master.flame.danmaku.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;

/**
 * prepare takes the parser's danmakus and reports prepared() on the main thread. Once started, the
 * danmaku clock runs with SystemClock.uptimeMillis() from the start position until paused;
 * seekTo moves it. A danmaku is on screen while the clock is within its time and duration: it
 * enters at the right edge and leaves at the left, on the first row free of the danmakus shown
 * before it. A tap on danmakus reports them to the click listener, a tap elsewhere the view.
 */
public class DanmakuView extends View implements IDanmakuView {
    private final Danmakus danmakus = new Danmakus();
    private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
    private final DanmakuTimer timer = new DanmakuTimer();
    private DrawHandler.Callback callback;
    private DanmakuContext config;
    private OnDanmakuClickListener clickListener;
    private boolean prepared;
    private boolean started;
    private boolean paused;
    private boolean danmakuVisible = true;
    private boolean drawingCache = true;
    private long basePosition;
    private long resumedAt;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DanmakuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(DrawHandler.Callback callback) {
        this.callback = callback;
    }

    public void prepare(BaseDanmakuParser parser, DanmakuContext config) {
        this.config = config;
        // This stub parses on the calling thread, while DanmakuFlameMaster prepares on its own
        // draw thread.
        IDanmakus parsed = parser.getDanmakus();
        if (parsed != null) {
            parsed.forEach(new IDanmakus.Consumer<BaseDanmaku, Void>() {
                @Override
                public int accept(BaseDanmaku danmaku) {
                    danmakus.addItem(danmaku);
                    return ACTION_CONTINUE;
                }
            });
        }
        post(new Runnable() {
            @Override
            public void run() {
                prepared = true;
                if (callback != null) {
                    callback.prepared();
                }
            }
        });
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void start() {
        start(0);
    }

    public void start(long position) {
        if (!prepared) {
            return;
        }
        started = true;
        paused = false;
        basePosition = position;
        resumedAt = SystemClock.uptimeMillis();
        invalidate();
    }

    public void pause() {
        if (started && !paused) {
            basePosition = getCurrentTime();
            paused = true;
        }
    }

    public void resume() {
        if (started && paused) {
            paused = false;
            resumedAt = SystemClock.uptimeMillis();
            invalidate();
        }
    }

    public boolean isPaused() {
        return paused;
    }

    public void seekTo(Long position) {
        basePosition = position == null ? 0 : position;
        resumedAt = SystemClock.uptimeMillis();
        notifyTimer();
        invalidate();
    }

    public long getCurrentTime() {
        if (!started || paused) {
            return basePosition;
        }
        return basePosition + SystemClock.uptimeMillis() - resumedAt;
    }

    public void show() {
        danmakuVisible = true;
        invalidate();
    }

    public void hide() {
        danmakuVisible = false;
        invalidate();
    }

    public boolean isDanmakuVisible() {
        return danmakuVisible;
    }

    /**
     * Kept only: the stand-in draws every frame from the text.
     */
    public void enableDanmakuDrawingCache(boolean enable) {
        drawingCache = enable;
    }

    public void addDanmaku(BaseDanmaku danmaku) {
        if (danmaku == null) {
            return;
        }
        danmakus.addItem(danmaku);
        invalidate();
    }

    /**
     * Drops what is on screen now; danmakus come back when the clock reaches them again.
     */
    public void clearDanmakusOnScreen() {
        // This stub only asks for a redraw, and every frame lays out again from the clock, so the
        // danmakus shown now stay on screen, while DanmakuFlameMaster removes them.
        invalidate();
    }

    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        // isClearDanmakusOnScreen is ignored in this stub: the list and the stuffer's caches
        // always go.
        danmakus.clear();
        if (config != null) {
            config.cacheStuffer.clearCaches();
        }
        invalidate();
    }

    public void stop() {
        started = false;
        paused = false;
        basePosition = 0;
        if (callback != null) {
            callback.drawingFinished();
        }
    }

    public void release() {
        stop();
        removeAllDanmakus(true);
        prepared = false;
    }

    @Override
    public void setOnDanmakuClickListener(OnDanmakuClickListener listener) {
        clickListener = listener;
    }

    /**
     * The danmakus on screen now, laid out at their places.
     */
    public IDanmakus getCurrentVisibleDanmakus() {
        Danmakus visible = new Danmakus();
        if (!started || !danmakuVisible) {
            return visible;
        }
        for (BaseDanmaku danmaku : layoutVisible(getCurrentTime())) {
            visible.addItem(danmaku);
        }
        return visible;
    }

    private List<BaseDanmaku> layoutVisible(final long now) {
        final List<BaseDanmaku> shown = new ArrayList<>();
        final List<Float> rowEnds = new ArrayList<>();
        final int limit = config == null ? -1 : config.maximumVisibleSize;
        danmakus.forEach(new IDanmakus.Consumer<BaseDanmaku, Void>() {
            @Override
            public int accept(BaseDanmaku danmaku) {
                if (danmaku.time > now) {
                    return ACTION_BREAK;
                }
                if (!danmaku.isShownAt(now) || (limit > 0 && shown.size() >= limit)) {
                    return ACTION_CONTINUE;
                }
                measure(danmaku);
                float progress = (now - danmaku.time) / (float) danmaku.duration.value;
                float left = getWidth() - progress * (getWidth() + danmaku.paintWidth);
                int row = 0;
                while (row < rowEnds.size() && rowEnds.get(row) > left) {
                    row++;
                }
                float right = left + danmaku.paintWidth;
                if (row == rowEnds.size()) {
                    rowEnds.add(right);
                } else {
                    rowEnds.set(row, right);
                }
                danmaku.layout(left, row * danmaku.paintHeight);
                shown.add(danmaku);
                return ACTION_CONTINUE;
            }
        });
        return shown;
    }

    private void measure(BaseDanmaku danmaku) {
        applyPaint(danmaku);
        if (danmaku.paintWidth < 0 || danmaku.paintHeight < 0 || (danmaku.requestFlags & 1) != 0) {
            if (config != null) {
                config.cacheStuffer.measure(danmaku, paint, false);
            } else {
                String text = danmaku.text == null ? "" : danmaku.text.toString();
                danmaku.paintWidth = paint.measureText(text);
                danmaku.paintHeight = paint.getFontSpacing();
            }
        }
    }

    private void applyPaint(BaseDanmaku danmaku) {
        float scale = config == null ? 1f : config.scaleTextSize;
        paint.setTextSize(danmaku.textSize * scale);
        paint.setColor(danmaku.textColor);
    }

    private void notifyTimer() {
        timer.currMillisecond = getCurrentTime();
        if (callback != null) {
            callback.updateTimer(timer);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!started || !danmakuVisible) {
            return;
        }
        long now = getCurrentTime();
        for (BaseDanmaku danmaku : layoutVisible(now)) {
            applyPaint(danmaku);
            if (config != null) {
                config.cacheStuffer.drawDanmaku(danmaku, canvas, danmaku.getLeft(), danmaku.getTop(), paint);
            }
            if (callback != null && now - danmaku.time < 20) {
                callback.danmakuShown(danmaku);
            }
        }
        if (!paused) {
            notifyTimer();
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clickListener == null) {
            return super.onTouchEvent(event);
        }
        // This stub reports a tap only on ACTION_UP and never calls onDanmakuLongClick, while
        // DanmakuFlameMaster's touch handling also reports long presses.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final float x = event.getX();
            final float y = event.getY();
            final Danmakus touched = new Danmakus();
            getCurrentVisibleDanmakus().forEach(new IDanmakus.Consumer<BaseDanmaku, Void>() {
                @Override
                public int accept(BaseDanmaku danmaku) {
                    if (x >= danmaku.getLeft() && x <= danmaku.getRight()
                            && y >= danmaku.getTop() && y <= danmaku.getBottom()) {
                        touched.addItem(danmaku);
                    }
                    return ACTION_CONTINUE;
                }
            });
            if (!touched.isEmpty()) {
                return clickListener.onDanmakuClick(touched);
            }
            return clickListener.onViewClick(this);
        }
        return true;
    }
}

/* Stand-in for DanmakuFlameMaster's DanmakuContext (the danmaku engine, not served): the settings a danmaku view draws with. */
package master.flame.danmaku.danmaku.model.android;

import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.danmaku.parser.DanmakuFactory;

/**
 * The setters return the context, so they chain. The stand-in view uses the scroll speed, the
 * text scale, the most danmakus on screen and the cache stuffer; the other settings are kept.
 */
public class DanmakuContext {
    public static final int DANMAKU_STYLE_STROKEN = 2;
    /** How long a danmaku crosses the screen at speed factor 1. */
    public static final long DEFAULT_DURATION = 3800;

    public final DanmakuFactory mDanmakuFactory = new DanmakuFactory();
    /** How the view's frames are driven; kept only. */
    public byte updateMethod;
    public int danmakuStyle;
    public float[] danmakuStyleValue;
    public boolean duplicateMergingEnabled;
    public float scrollSpeedFactor = 1f;
    public float scaleTextSize = 1f;
    public int maximumVisibleSize = -1;
    public final Map<Integer, Boolean> preventOverlapping = new HashMap<>();
    public BaseCacheStuffer cacheStuffer = new SimpleTextCacheStuffer();

    public static DanmakuContext create() {
        return new DanmakuContext();
    }

    public DanmakuContext setDanmakuStyle(int style, float... values) {
        // The style is only stored in this stub, while DanmakuFlameMaster draws the stroke it
        // names.
        danmakuStyle = style;
        danmakuStyleValue = values;
        return this;
    }

    public DanmakuContext setDuplicateMergingEnabled(boolean enabled) {
        // This stub only stores the flag, while DanmakuFlameMaster merges repeated danmakus when
        // it is on.
        duplicateMergingEnabled = enabled;
        return this;
    }

    /**
     * A larger factor makes danmakus cross the screen more slowly.
     */
    public DanmakuContext setScrollSpeedFactor(float factor) {
        scrollSpeedFactor = factor;
        return this;
    }

    public DanmakuContext setScaleTextSize(float scale) {
        scaleTextSize = scale;
        return this;
    }

    public DanmakuContext setCacheStuffer(BaseCacheStuffer stuffer, BaseCacheStuffer.Proxy proxy) {
        cacheStuffer = stuffer == null ? new SimpleTextCacheStuffer() : stuffer;
        cacheStuffer.setProxy(proxy);
        return this;
    }

    /**
     * At most this many danmakus at once on screen; -1 for no limit.
     */
    public DanmakuContext setMaximumVisibleSizeInScreen(int size) {
        maximumVisibleSize = size;
        return this;
    }

    public DanmakuContext preventOverlapping(Map<Integer, Boolean> pairs) {
        // These pairs are only stored in this stub, while DanmakuFlameMaster keeps danmakus of the
        // marked types from overlapping.
        preventOverlapping.clear();
        if (pairs != null) {
            preventOverlapping.putAll(pairs);
        }
        return this;
    }

    public long scrollDuration() {
        return (long) (DEFAULT_DURATION * scrollSpeedFactor);
    }
}

/* Stand-in for DanmakuFlameMaster's BaseDanmaku (the danmaku engine, not served): one danmaku, its text, looks, time and place on screen. */
package master.flame.danmaku.danmaku.model;

/**
 * A danmaku is on screen from time for duration.value milliseconds. The view that draws it sets
 * its place; paintWidth and paintHeight are its measured size.
 */
public abstract class BaseDanmaku {
    public static final int TYPE_SCROLL_RL = 1;

    public CharSequence text;
    public int padding;
    public int textColor;
    public int textShadowColor;
    public float textSize;
    public float paintWidth = -1;
    public float paintHeight = -1;
    /** Free for the cache stuffer: what it keeps for drawing the text. */
    public Object obj;
    /** Bit 1: measure again; bit 2: redraw the clipped text. */
    public int requestFlags;
    public Duration duration;
    public long time;

    protected float left;
    protected float top;

    protected BaseDanmaku(Duration duration) {
        this.duration = duration;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public abstract int getType();

    /**
     * Where the drawing view put the danmaku, in the view's coordinates.
     */
    public void layout(float left, float top) {
        this.left = left;
        this.top = top;
    }

    public float getLeft() {
        return left;
    }

    public float getTop() {
        return top;
    }

    public float getRight() {
        return left + Math.max(0, paintWidth);
    }

    public float getBottom() {
        return top + Math.max(0, paintHeight);
    }

    /**
     * On screen at the given time of the danmaku clock.
     */
    public boolean isShownAt(long currentTime) {
        return currentTime >= time && currentTime < time + duration.value;
    }
}

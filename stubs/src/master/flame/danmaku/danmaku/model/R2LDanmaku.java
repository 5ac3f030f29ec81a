/* Stand-in for DanmakuFlameMaster's R2LDanmaku (the danmaku engine, not served): a danmaku that scrolls from right to left. */
package master.flame.danmaku.danmaku.model;

public class R2LDanmaku extends BaseDanmaku {

    public R2LDanmaku(Duration duration) {
        super(duration);
    }

    @Override
    public int getType() {
        return TYPE_SCROLL_RL;
    }
}

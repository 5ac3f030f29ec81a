/* Stand-in for DanmakuFlameMaster's Duration (the danmaku engine, not served): how long a danmaku stays on screen. */
package master.flame.danmaku.danmaku.model;

public class Duration {
    public long value;

    public Duration(long value) {
        this.value = value;
    }
}

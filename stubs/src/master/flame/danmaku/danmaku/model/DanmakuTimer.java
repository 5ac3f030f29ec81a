/* Stand-in for DanmakuFlameMaster's DanmakuTimer (the danmaku engine, not served): the danmaku clock's time. */
package master.flame.danmaku.danmaku.model;

public class DanmakuTimer {
    public long currMillisecond;
}

/* Stand-in for DanmakuFlameMaster's DrawHandler (the danmaku engine, not served): only its Callback, which DanmakuView reports through. */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;

public class DrawHandler {

    /**
     * What a danmaku view tells its owner: ready after prepare, the timer's moves, each danmaku as
     * it comes on screen, and the end of drawing.
     */
    public interface Callback {
        void prepared();

        void updateTimer(DanmakuTimer timer);

        void danmakuShown(BaseDanmaku danmaku);

        void drawingFinished();
    }
}

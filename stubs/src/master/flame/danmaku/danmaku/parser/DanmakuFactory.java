/* Stand-in for DanmakuFlameMaster's DanmakuFactory (the danmaku engine, not served): makes danmakus of a type. */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.R2LDanmaku;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;

public class DanmakuFactory {

    /**
     * Only scrolling danmakus (TYPE_SCROLL_RL) are made; another type gives null.
     */
    public BaseDanmaku createDanmaku(int type, DanmakuContext context) {
        if (type != BaseDanmaku.TYPE_SCROLL_RL) {
            return null;
        }
        // DanmakuFlameMaster's factory also makes top, bottom and left-to-right danmakus.
        return new R2LDanmaku(new Duration(context.scrollDuration()));
    }
}

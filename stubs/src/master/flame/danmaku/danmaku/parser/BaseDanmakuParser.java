/* Stand-in for DanmakuFlameMaster's BaseDanmakuParser (the danmaku engine, not served): gives a danmaku view its first danmakus. */
package master.flame.danmaku.danmaku.parser;

import master.flame.danmaku.danmaku.model.IDanmakus;

public abstract class BaseDanmakuParser {
    private IDanmakus danmakus;

    /**
     * Parses once; later calls give the same set.
     */
    public IDanmakus getDanmakus() {
        if (danmakus == null) {
            danmakus = parse();
        }
        return danmakus;
    }

    protected abstract IDanmakus parse();
}

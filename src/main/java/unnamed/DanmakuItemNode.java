package unnamed;

import cn.galbelor.zyspeed.background.danmaku.DanmakuItem;

import master.flame.danmaku.danmaku.model.Duration;
import master.flame.danmaku.danmaku.model.R2LDanmaku;

/**
 * danmakuItem is not set by the constructor; callers assign it.
 */
public class DanmakuItemNode extends R2LDanmaku {
    public DanmakuItem danmakuItem;
    /** 0 for a danmaku of the loaded list, 1 for one added on its own (a sent one). */
    public byte type;
    public boolean hasBackground;

    public DanmakuItemNode(Duration danmakuContext2) {
        super(danmakuContext2);
    }
}

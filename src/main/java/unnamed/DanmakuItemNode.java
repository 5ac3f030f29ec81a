package unnamed;

import cn.galbelor.zyspeed.background.danmaku.DanmakuItem;

/**
 * danmakuItem is not set by the constructor; callers assign it.
 */
public class DanmakuItemNode extends DanmakuBaseNode {
    public DanmakuItem danmakuItem;

    public DanmakuItemNode(DanmakuContext2 danmakuContext2) {
        super(danmakuContext2);
    }
}

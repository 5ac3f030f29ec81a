/* Stand-in for DanmakuFlameMaster's IDanmakuView (the danmaku engine, not served): the click listener a danmaku view reports taps to. */
package master.flame.danmaku.controller;

import master.flame.danmaku.danmaku.model.IDanmakus;

public interface IDanmakuView {

    /**
     * A tap on danmakus gives those under the finger; a tap elsewhere gives the view.
     */
    interface OnDanmakuClickListener {
        boolean onDanmakuClick(IDanmakus danmakus);

        boolean onDanmakuLongClick(IDanmakus danmakus);

        boolean onViewClick(IDanmakuView view);
    }

    void setOnDanmakuClickListener(OnDanmakuClickListener listener);
}

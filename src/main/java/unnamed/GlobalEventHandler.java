/*
 * Singleton that subscribes to EventBus in the main process and opens a mini program for each
 * SocialResult event that carries data.
 */
package unnamed;

import android.app.Application;

import cn.galbelor.zyspeed.ui.utils.OpenActivityUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 全局事件处理器
 */
public class GlobalEventHandler {
    private static GlobalEventHandler instance;

    public static GlobalEventHandler getInstance() {
        if (instance == null) {
            synchronized (GlobalEventHandler.class) {
                if (instance == null) {
                    instance = new GlobalEventHandler();
                }
            }
        }
        return instance;
    }

    private GlobalEventHandler() {
    }

    public void register(Application application, boolean mainProcess) {
        if (!mainProcess) return;
        // EventBus delivers events to this object only after this call; registering the same
        // instance twice makes EventBus throw, so this must run once.
        EventBus.getDefault().register(this);
    }

    /**
     * Runs on the main thread; events with null data are ignored, and any exception from opening
     * is logged as a warning instead of propagating.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void miniProgram(SocialResult result) {
        //处理mini programs
        try {
            if (result.data != null) {
                OpenActivityUtils.openMiniProgram(result.data);
            }
        } catch (Exception e) {
            SocialLogger.w("GlobalEvent", e);
        }
    }

}

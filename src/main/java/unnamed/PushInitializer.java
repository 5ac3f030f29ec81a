/*
 * Sets up push in the main process: it detects the ROM type, registers the matching push providers
 * with PushRouter, then schedules and starts the daemon service. For mi, mz and hw only that
 * vendor's provider is registered. For op, vivo and any other type, a Mi provider under the key
 * "ma" and a Zy provider are registered as well.
 */
package unnamed;

import android.app.Application;
import android.content.Context;

import cn.galbelor.zyspeed.push.service.DaemonService;

import com.izuiyou.common.base.BaseApplication;

/**
 * 推送初始化,守护进程初始化
 */
public class PushInitializer {

    public static void init3(Application application, final boolean isMainProcess) {
        if (!isMainProcess) return;
        // Push core is initialized before any provider is registered.
        PushCore.getInstance().init();

        String sys = getRomType(application.getApplicationContext());
        SocialLogger.log("PushManager", "Push init sys:" + sys);
        // Example: a device that is not MIUI but supports Huawei push gives "hw" and registers
        // only the Huawei provider; a device matching no check gives "ma" and takes the default
        // branch.
        switch (sys) {
            case "mi":
                PushRouter.getInstance().register("mi", MiPushProvider.getInstance());
                break;
            case "mz":
                PushRouter.getInstance().register("mz", MzPushProvider.getInstance());
                break;
            case "hw":
                PushRouter.getInstance().register("hw", HwPushProvider.getInstance());
                break;
            case "op":
                PushRouter.getInstance().register("ma", MiPushProvider.getInstance());
                PushRouter.getInstance().register("op", OpPushProvider.getInstance());
                PushRouter.getInstance().register("zy", ZyPushProvider.getInstance());
                break;
            case "vivo":
                PushRouter.getInstance().register("ma", MiPushProvider.getInstance());
                PushRouter.getInstance().register("vivo", VivoPushProvider.getInstance());
                PushRouter.getInstance().register("zy", ZyPushProvider.getInstance());
                break;
            default:
                PushRouter.getInstance().register("ma", MiPushProvider.getInstance());
                PushRouter.getInstance().register("zy", ZyPushProvider.getInstance());
                break;
        }

        //init push daemon
        DaemonScheduler.schedule(BaseApplication.getAppContext(), DaemonService.class, 300000);
        //init push jobs
        DaemonService.stopped = false;
        DaemonScheduler.start(DaemonService.class);
    }

    /**
     * Checks run in a fixed order with MIUI first, so a device matching several of them gets the
     * first match.
     */
    private static String getRomType(Context context) {
        if (RomDetector.isMiui()) {
            return "mi";
        } else if (HwPushProvider.isSupported(context)) {
            return "hw";
        } else if (MzPushProvider.isSupported(context)) {
            return "mz";
        } else if (VivoPushProvider.isSupported(context)) {
            return "vivo";
        } else if (OpPushProvider.isSupported(context)) {
            return "op";
        }
        return "ma";
    }

}

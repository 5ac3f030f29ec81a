/*
 * In the main process, installs a broadcast hook on ROMs that RomDetector flags, and logs a
 * warning with the count and current index whenever the hook reports too many registered
 * broadcasts.
 */
package unnamed;

import android.app.Application;

/**
 * 某些rom的hook处理
 */
public class RomHookInitializer {

    public static void init(Application application, boolean isMainProcess) {
        if (!isMainProcess) return;

        if (RomDetector.needsReceiverHook()) {
            RomBroadcastHook.install(application, new RomBroadcastHook.RomBroadcastListener() {
                @Override
                public void onTooManyBroadcasts(int currentIndex, int count) {
                    SocialLogger.w("RomHookDelegate", "too many broadcast registed "
                            + count + "  currentIndex:" + currentIndex);
                }
            });
        }
    }

}

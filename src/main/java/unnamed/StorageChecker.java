/*
 * Runs a synchronous free-space check of the app's files folder and answers through the splash
 * startup callback exactly once, on one of three paths.
 */
package unnamed;

import java.io.File;

import com.izuiyou.common.base.BaseApplication;

/**
 * Checks at startup that the app's storage has room to work in.
 */
public class StorageChecker {
    /**
     * Below this many free bytes on the app's internal storage the app cannot run normally.
     */
    static final long MIN_FREE_BYTES = 10L * 1024 * 1024;

    /**
     * Reports on the calling thread: onStorageInsufficient when the free space is below
     * MIN_FREE_BYTES, else onResult(true); onResult(false) when the storage cannot be read.
     */
    public static void check(SplashStartupChecker.StartupCallback callback) {
        File dir = BaseApplication.getAppContext().getFilesDir();
        if (dir == null) {
            callback.onResult(false);
            return;
        }
        // getUsableSpace counts only the space this app may write; the limit is 10 × 1024 × 1024 =
        // 10,485,760 bytes, and exactly that much passes.
        if (dir.getUsableSpace() < MIN_FREE_BYTES) {
            callback.onStorageInsufficient();
        } else {
            callback.onResult(true);
        }
    }
}

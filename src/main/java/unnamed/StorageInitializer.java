/*
 * Prepares storage at startup. In the main process it enlarges the WCDB cursor window when the
 * system default is smaller, and initializes file and package storage. In every process it
 * initializes download ids and an object disk cache built asynchronously.
 */
package unnamed;

import android.app.Application;
import android.content.res.Resources;

import com.tencent.wcdb.CursorWindow;

import rx.functions.Action1;

/**
 * 存储初始化
 */
public class StorageInitializer {

    public static void init(final Application application, boolean isMainProcess) {
        if (isMainProcess) {
            // 1024 * 1024 * 2 = 2 097 152 bytes.
            final int DEFAULT_CURSOR_WINDOW_SIZE = 1024 * 1024 * 2; //2M
            int resId = Resources.getSystem().getIdentifier("config_cursorWindowSize", "integer", "android");
            // The system value is in KB, hence * 1024; example: 2048 gives 2 097 152, not below
            // the default, so nothing changes, while 1024 triggers the 2 MB window; a missing
            // resource (id 0) skips the check.
            if (resId != 0 && (long) (Resources.getSystem().getInteger(resId) * 1024) < DEFAULT_CURSOR_WINDOW_SIZE) {
                CursorWindow.windowSize(DEFAULT_CURSOR_WINDOW_SIZE);
            }
            FileStorage.init();
            PackageStore.init("cn.galbelor.zyspeed");
        }
        DownloadIdGenerator.init(application);
        initDataCache(application);
    }

    private static void initDataCache(Application application) {
        ObjectDiskCache.Builder builder = new ObjectDiskCache.Builder(application);
        // Cache limit 10 * 1024 * 1024 = 10 485 760 bytes.
        builder.setMaxSize(10 * 1024 * 1024);
        // Only the result or error is logged and nothing waits for it, so the cache may not be
        // ready when init returns.
        ObjectDiskCache.initAsync(builder).subscribe(new Action1<Boolean>() {
                                                 @Override
                                                 public void call(Boolean aBoolean) {
                                                     handleResult(aBoolean);
                                                 }

                                                 public void handleResult(Boolean aBoolean) {
                                                     SocialLogger.log("AppController", "init data cache rs:" + aBoolean);
                                                 }
                                             }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        handleError(throwable);

                    }

                    public void handleError(Throwable throwable) {
                        throwable.printStackTrace();
                        SocialLogger.w("AppController", "init data cache crash:" + throwable);
                    }
                }
        );
    }

}

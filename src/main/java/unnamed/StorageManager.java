/*
 * A singleton that turns folder names into File objects under the application's files or cache
 * folder and makes the folder on every request. Both getters go through ensure, so callers always
 * get a File back, even when it could not be made. The image cache path is simply the cache folder
 * named "images".
 */
package unnamed;

import android.content.Context;

import com.izuiyou.common.base.BaseApplication;

import java.io.File;

/**
 * The app's named folders: kept data ("log", "crash"...) under the app's files folder, and
 * caches ("videos"...) under its cache folder, which the system may clear.
 */
public class StorageManager {
    private static final StorageManager instance = new StorageManager();

    public static StorageManager getInstance() {
        return instance;
    }

    /**
     * The kept-data folder of that name, made if missing.
     */
    public File getDirectory(String name) {
        // The folder is made on each call, so one removed while the app runs is made again on the
        // next call.
        return ensure(new File(context().getFilesDir(), name));
    }

    /**
     * The cache folder of that name, made if missing.
     */
    public File getCacheDir(String name) {
        return ensure(new File(context().getCacheDir(), name));
    }

    /**
     * Where downloaded images are cached as files (the "images" cache folder).
     */
    public String getCacheDirPath() {
        return getCacheDir("images").getAbsolutePath();
    }

    /**
     * A folder that cannot be made is still returned; writing into it then fails where it
     * happens.
     */
    private static File ensure(File dir) {
        try {
            FileUtils.mkdirs(dir);
        } catch (Exception e) {
            SocialLogger.w("StorageManager", e);
        }
        return dir;
    }

    private static Context context() {
        // Read on every call, so the application must exist before the first folder is asked for.
        return BaseApplication.getAppContext();
    }
}

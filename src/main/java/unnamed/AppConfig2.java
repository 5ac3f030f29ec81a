/*
 * Answers where the app's files go through one shared instance: the apk folder comes from the app
 * context, and the cache path comes from AccountManager.
 */
package unnamed;

import com.izuiyou.common.base.BaseApplication;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class AppConfig2 {

    private static final AppConfig2 instance = new AppConfig2();

    public static AppConfig2 getInstance() {
        return instance;
    }

    /**
     * The folder the apps that ads offer are downloaded to: "apk" in the app's external files,
     * or in its own files when there is no external storage.
     */
    public String getApkDownloadDir() {
        File dir = BaseApplication.getAppContext().getExternalFilesDir("apk");
        // getExternalFilesDir returns null when external storage is not available, so the path
        // falls back under internal files; the folder is not created here.
        if (dir == null) {
            dir = new File(BaseApplication.getAppContext().getFilesDir(), "apk");
        }
        return dir.getAbsolutePath();
    }

    /**
     * The cache folder, with a trailing separator.
     */
    public String getCachePath() {
        return AccountManager.getInstance().getCachePath();
    }
}

package unnamed;

import android.app.Application;

import com.liulishuo.filedownloader.FileDownloader;

/**
 * The app's access to the file downloader that fetches apps from ads.
 */
public class DownloadIdGenerator {

    /**
     * Sets the downloader up with the application; its service and task database start on first
     * use.
     */
    public static void init(Application application) {
        FileDownloader.setupOnApplicationOnCreate(application);
    }

    /**
     * The id a download of url is known by.
     */
    public static int generate(String url) {
        return url == null ? 0 : url.hashCode() & 0x7fffffff;
    }
}

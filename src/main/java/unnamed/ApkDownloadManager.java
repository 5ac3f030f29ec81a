/*
 * Keeps static state: callbacks maps each follower to its URL, appNames holds names by URL, and
 * urls maps download ids back to URLs so the id-based calls work. start registers and then creates
 * a FileDownloader task with the single shared listener. That listener sends each event to every
 * callback whose URL equals the task's and, for progress, completion, pause and failure, to the
 * global listener as a TTAppDownloadInfo.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.TTAppDownloadInfo;
import com.bytedance.sdk.openadsdk.TTGlobalAppDownloadListener;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Downloads the apps that ads offer as .apk files into the app's download folder (AppConfig2),
 * through FileDownloader; a download's id is the downloader's for its URL and file. Screens
 * register a callback for a URL to follow its download; every download's state also goes to the
 * app's global app download listener (AdConfigStore), which shows it in a notification.
 * Callbacks run on the main thread.
 */
public class ApkDownloadManager {

    /**
     * A download's states. The returned value tells whether the callback took the event; it is
     * not used further.
     */
    public interface DownloadCallback {
        boolean onCreated(int downloadId, long writed, long total, int percent);

        boolean onProgress(int downloadId, long writed, long total, int percent);

        boolean onPaused(int downloadId, long writed, long total, int percent);

        boolean onCompleted(int downloadId);

        boolean onFailed(int downloadId, Throwable error);

        boolean onInstalled(int downloadId);
    }

    /**
     * Keyed by callback, so one callback follows one URL, and registering it again moves it.
     * Insertion order fixes the order events are delivered.
     */
    private static final Map<DownloadCallback, String> callbacks = new LinkedHashMap<>();
    private static final Map<String, String> appNames = new HashMap<>();
    /**
     * Filled only by register, so an id is known only for URLs registered in this process.
     */
    private static final Map<Integer, String> urls = new HashMap<>();

    private static final FileDownloadListener listener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            for (DownloadCallback callback : callbacksOf(task)) {
                // connected reports onCreated to the followers only; the global listener hears
                // nothing until progress.
                callback.onCreated(task.getId(), soFarBytes, totalBytes, percent(soFarBytes, totalBytes));
            }
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            for (DownloadCallback callback : callbacksOf(task)) {
                callback.onProgress(task.getId(), soFarBytes, totalBytes, percent(soFarBytes, totalBytes));
            }
            // The global listener may be unset, so every global notice is null-checked.
            TTGlobalAppDownloadListener global = AdConfigStore.getDownloadListener();
            if (global != null) {
                global.onDownloadActive(info(task, soFarBytes, totalBytes));
            }
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            for (DownloadCallback callback : callbacksOf(task)) {
                callback.onCompleted(task.getId());
            }
            TTGlobalAppDownloadListener global = AdConfigStore.getDownloadListener();
            if (global != null) {
                // completed carries no byte counts, so the task's large-file counters are used;
                // error does the same.
                global.onDownloadFinished(info(task, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes()));
            }
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
            for (DownloadCallback callback : callbacksOf(task)) {
                callback.onPaused(task.getId(), soFarBytes, totalBytes, percent(soFarBytes, totalBytes));
            }
            TTGlobalAppDownloadListener global = AdConfigStore.getDownloadListener();
            if (global != null) {
                global.onDownloadPaused(info(task, soFarBytes, totalBytes));
            }
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            for (DownloadCallback callback : callbacksOf(task)) {
                callback.onFailed(task.getId(), e);
            }
            TTGlobalAppDownloadListener global = AdConfigStore.getDownloadListener();
            if (global != null) {
                global.onDownloadFailed(info(task, task.getLargeFileSoFarBytes(), task.getLargeFileTotalBytes()));
            }
        }

        @Override
        protected void warn(BaseDownloadTask task) {
        }
    };

    /**
     * The file url is downloaded to: its last path part, as an .apk, in the download folder.
     */
    public static String pathOf(String url) {
        // Takes the last path segment, with any query left out: ".../dl/game.apk?x=1" gives
        // "game.apk" and ".../dl/app" gives "app.apk". Two URLs ending in the same segment share
        // one file.
        String name = Uri.parse(url).getLastPathSegment();
        if (TextUtils.isEmpty(name)) {
            // A URL with no path segment saves as "download.apk".
            name = "download";
        }
        if (!name.endsWith(".apk")) {
            name = name + ".apk";
        }
        return AppConfig2.getInstance().getApkDownloadDir() + File.separator + name;
    }

    /**
     * Follows the download of url with callback (replacing what it followed before). appName
     * names the app in the notification; an empty one keeps the name recorded for the URL
     * (ApkDownloadHelper).
     */
    public static void register(String url, String appName, DownloadCallback callback) {
        if (!TextUtils.isEmpty(appName)) {
            // An empty appName does not overwrite a name already registered for the URL.
            appNames.put(url, appName);
        }
        // The id comes from the same generator that pause(url) uses, so id-based and URL-based
        // calls refer to the same download.
        urls.put(DownloadIdGenerator.generate(url), url);
        if (callback != null) {
            // A null callback only records the name and the id.
            callbacks.put(callback, url);
        }
    }

    public static void unregister(DownloadCallback callback) {
        callbacks.remove(callback);
    }

    /**
     * Starts or continues the download of url, followed by callback (may be null).
     */
    public static void start(String url, String appName, DownloadCallback callback) {
        register(url, appName, callback);
        // Each call builds a new task with the shared listener and the path from pathOf.
        FileDownloader.getImpl().create(url)
                .setPath(pathOf(url))
                .setListener(listener)
                .start();
    }

    /**
     * Continues the download with that id, if this run started or followed it.
     */
    public static void resume(int downloadId) {
        String url = urls.get(downloadId);
        if (url != null) {
            // A null name keeps the recorded name, and a null callback leaves the current
            // followers unchanged.
            start(url, null, null);
        }
    }

    public static void pause(String url) {
        FileDownloader.getImpl().pause(DownloadIdGenerator.generate(url));
    }

    public static void pause(int downloadId) {
        FileDownloader.getImpl().pause(downloadId);
    }

    /**
     * Whether the app of url is downloaded: its file (at path, or where this class puts it when
     * path is empty) is whole; the downloader renames it from its temporary name when done.
     */
    public static boolean isDownloaded(String url, String path) {
        // isFile is false for a missing path or a directory.
        return new File(TextUtils.isEmpty(path) ? pathOf(url) : path).isFile();
    }

    /**
     * The file of the download with that id, whole or not; null when this run does not know it.
     */
    public static String pathOf(int downloadId) {
        String url = urls.get(downloadId);
        return url == null ? null : pathOf(url);
    }

    /**
     * Stops the download and removes its record and its file, whole or part.
     */
    public static boolean deleteTask(int taskId, String path) {
        FileDownloader.getImpl().pause(taskId);
        boolean cleared = FileDownloader.getImpl().clear(taskId, path);
        File file = new File(path);
        // The file is deleted even when clear fails; the result is true only if the file is gone
        // (or never existed) and clear succeeded.
        return (file.exists() ? file.delete() : true) && cleared;
    }

    private static List<DownloadCallback> callbacksOf(BaseDownloadTask task) {
        // The matches are copied into a new list, so a callback can unregister while events are
        // being delivered.
        List<DownloadCallback> list = new ArrayList<>();
        for (Map.Entry<DownloadCallback, String> entry : callbacks.entrySet()) {
            // An exact string match, so the same address written differently counts as another
            // URL.
            if (entry.getValue().equals(task.getUrl())) {
                list.add(entry.getKey());
            }
        }
        return list;
    }

    private static TTAppDownloadInfo info(BaseDownloadTask task, long soFar, long total) {
        String name = appNames.get(task.getUrl());
        // The name comes from appNames first, then from the ad recorded in ApkDownloadHelper, and
        // is otherwise "".
        if (TextUtils.isEmpty(name)) {
            name = ApkDownloadHelper.appNameOf(task.getUrl());
        }
        return new TTAppDownloadInfo(task.getId(), name, task.getTargetFilePath(), soFar, total, task.getStatus());
    }

    private static int percent(long soFar, long total) {
        // An unknown or zero total gives 0. Otherwise long arithmetic is used: 3500000 of 7000000
        // bytes gives 50.
        return total <= 0 ? 0 : (int) (soFar * 100 / total);
    }
}

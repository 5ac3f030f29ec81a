/*
 * Fetches each Media's file with OkHttp on a thread of its own, writing to a ".part" file and
 * renaming it at the end, so a file at the final path always means a finished download. Three
 * collections, guarded by the class lock, share the state: running (id to call) blocks a second
 * start, listeners holds one listener per id, and cancelled marks ids stopped by cancelAll so
 * their failure stays silent. Progress and completion are posted to the main thread, where the
 * listener is looked up at delivery, so a bind or unbind made in between takes effect.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.galbelor.zyspeed.background.data.ServerImage;
import cn.galbelor.zyspeed.ui.media.Media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads media into their files (Media.getFilePath): a video from its address, an image in
 * its large form. One download per medium at a time; the listener bound to a medium hears its
 * progress and end on the main thread, and is dropped when it answers false. A finished medium
 * is not downloaded again.
 */
public class DownloadManager {

    /**
     * progress is a percentage, or -1 while the length is not known; bytesTransfer the bytes so
     * far. Returning false drops the listener.
     */
    public interface DownloadListener {
        boolean onComplete(long id);

        boolean onProgress(long id, long bytesTransfer, int progress, long speed);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by mediaId; a new bind replaces the earlier listener for that medium.
     */
    private static final Map<Long, DownloadListener> listeners = new HashMap<>();
    private static final Map<Long, Call> running = new HashMap<>();
    /**
     * fetch removes an id when its error arrives, so each mark silences one failure.
     */
    private static final Set<Long> cancelled = new HashSet<>();

    /**
     * Starts downloading the medium, unless it is downloaded or being downloaded.
     */
    public static void enqueue(final Media media) {
        final long id = media.mediaId;
        final String url = urlOf(media);
        final File target = new File(media.getFilePath());
        synchronized (DownloadManager.class) {
            // The check and the put below sit in one synchronized block, so two threads calling
            // enqueue for one medium start only one download.
            if (running.containsKey(id)) {
                return;
            }
            // A file at the target path exists only after a successful rename, so the listener is
            // told at once with no network.
            if (target.isFile()) {
                notifyComplete(id);
                return;
            }
            if (TextUtils.isEmpty(url)) {
                return;
            }
            // Clears a mark that cancelAll left after an earlier run had already ended, which
            // would otherwise hide this run's first failure.
            cancelled.remove(id);
            final Call call = client.newCall(new Request.Builder().url(url).build());
            running.put(id, call);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean done = fetch(id, call, target);
                    synchronized (DownloadManager.class) {
                        // Removed whatever the outcome, so a failed medium can be enqueued again.
                        running.remove(id);
                    }
                    if (done) {
                        notifyComplete(id);
                    }
                }
            }, "MediaDownload").start();
        }
    }

    /**
     * Starts downloading the medium and binds the listener to it.
     */
    public static void download(Media media, DownloadListener listener) {
        // Binding first puts the listener in the map before the worker's first post can look for
        // it.
        bind(media, listener);
        enqueue(media);
    }

    /**
     * Binds the listener to the medium's download (null unbinds); a finished one is told at once.
     */
    public static void bind(Media media, DownloadListener listener) {
        long id = media.mediaId;
        synchronized (DownloadManager.class) {
            if (listener == null) {
                listeners.remove(id);
                return;
            }
            listeners.put(id, listener);
        }
        // Checked outside the lock; the posted notice reads the listener map only when it runs on
        // the main thread.
        if (new File(media.getFilePath()).isFile()) {
            notifyComplete(id);
        }
    }

    /**
     * Stops every download; their partial files are removed.
     */
    public static synchronized void cancelAll() {
        // Cancelling a call makes its blocked execute or read throw IOException in fetch, which
        // deletes the part file and, finding the id in cancelled, skips the error report. Clearing
        // running here makes the worker's later remove do nothing.
        for (Map.Entry<Long, Call> entry : running.entrySet()) {
            cancelled.add(entry.getKey());
            entry.getValue().cancel();
        }
        running.clear();
        // Listeners go too, so progress notices already queued find no listener.
        listeners.clear();
    }

    private static String urlOf(Media media) {
        if (media.getVideo() != null) {
            return media.getVideo().getUrl();
        }
        ServerImage image = media.getImage();
        return ImageUrls.build(media.mediaId, image, 1).getUrl();
    }

    private static boolean fetch(long id, Call call, File target) {
        // Bytes go to a sibling ".part" file, so a half-written file never sits at the path that
        // enqueue and bind treat as finished.
        File part = new File(target.getPath() + ".part");
        try {
            FileUtils.mkdirs(target.getParentFile());
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    // A non-success status takes the same path as a network error.
                    throw new IOException("HTTP " + response.code());
                }
                // contentLength is -1 when the server sends no length, and progress is then
                // reported as -1.
                long total = body.contentLength();
                long loaded = 0;
                long startedAt = System.currentTimeMillis();
                byte[] buffer = new byte[16 * 1024];
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        loaded += n;
                        // At least 1 ms, so the speed division cannot be by zero right after the
                        // start.
                        long elapsed = Math.max(1, System.currentTimeMillis() - startedAt);
                        // Reading 300000 of 1200000 bytes after 1500 ms gives progress 25 and a
                        // speed of 300000*1000/1500 = 200000 bytes per second. Every read of up to
                        // 16 KB posts one notice.
                        notifyProgress(id, loaded, total <= 0 ? -1 : (int) (loaded * 100 / total), loaded * 1000 / elapsed);
                    }
                }
            }
            // A false from renameTo becomes an IOException, so the part file is deleted like any
            // other failure.
            if (!part.renameTo(target)) {
                throw new IOException("cannot keep " + target);
            }
            return true;
        } catch (IOException e) {
            // Also reached after cancelAll, whose cancel surfaces here as an IOException.
            part.delete();
            boolean wasCancelled;
            synchronized (DownloadManager.class) {
                wasCancelled = cancelled.remove(id);
            }
            // Only failures not caused by cancelAll are logged and shown; the toast is posted
            // because fetch runs on the worker thread.
            if (!wasCancelled) {
                SocialLogger.w("DownloadManager", e);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.show("下载失败");
                    }
                });
            }
            return false;
        }
    }

    private static void notifyProgress(final long id, final long loaded, final int progress, final long speed) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener;
                synchronized (DownloadManager.class) {
                    listener = listeners.get(id);
                }
                // The listener is called outside the lock, so its callback can itself call bind or
                // enqueue.
                if (listener != null && !listener.onProgress(id, loaded, progress, speed)) {
                    drop(id, listener);
                }
            }
        });
    }

    private static void notifyComplete(final long id) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadListener listener;
                synchronized (DownloadManager.class) {
                    listener = listeners.get(id);
                }
                if (listener != null && !listener.onComplete(id)) {
                    drop(id, listener);
                }
            }
        });
    }

    private static synchronized void drop(long id, DownloadListener listener) {
        // Removes the entry only if the same listener is still bound, so one bound meanwhile
        // stays.
        if (listeners.get(id) == listener) {
            listeners.remove(id);
        }
    }
}

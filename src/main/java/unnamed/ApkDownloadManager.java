package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the apps ads offer into the "apks" folder, one download per address (its id is
 * DownloadIdGenerator.generate). Callbacks registered for an address hear its progress on the
 * main thread: onProgress while it runs, onPaused when paused, onCompleted once the app's file
 * is whole, onFailed when it failed. A callback is dropped when it answers false.
 */
public class ApkDownloadManager {

    public interface DownloadCallback {
        boolean onCreated(int downloadId, long writed, long total, int percent);

        boolean onProgress(int downloadId, long writed, long total, int percent);

        boolean onPaused(int downloadId, long writed, long total, int percent);

        /**
         * The app's file is whole.
         */
        boolean onCompleted(int downloadId);

        boolean onFailed(int downloadId, Throwable error);

        boolean onInstalled(int downloadId);
    }

    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static final Map<String, CopyOnWriteArrayList<DownloadCallback>> callbacks = new HashMap<>();
    private static final Map<String, Call> running = new HashMap<>();

    /**
     * Follows the download of url with the callback; an app already downloaded is told at once.
     */
    public static synchronized void register(String url, String appName, DownloadCallback callback) {
        if (TextUtils.isEmpty(url) || callback == null) {
            return;
        }
        CopyOnWriteArrayList<DownloadCallback> list = callbacks.get(url);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            callbacks.put(url, list);
        }
        list.addIfAbsent(callback);
        if (fileOf(url).isFile()) {
            notifyComplete(url);
        }
    }

    public static synchronized void unregister(DownloadCallback callback) {
        for (CopyOnWriteArrayList<DownloadCallback> list : callbacks.values()) {
            list.remove(callback);
        }
    }

    /**
     * Starts downloading the app (unless it is there or on its way), with the callback bound.
     */
    public static synchronized void start(final String url, String appName, DownloadCallback callback) {
        register(url, appName, callback);
        if (TextUtils.isEmpty(url) || running.containsKey(url) || fileOf(url).isFile()) {
            return;
        }
        final Call call = client.newCall(new Request.Builder().url(url).build());
        running.put(url, call);
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch(url, call);
            }
        }, "ApkDownload").start();
    }

    /**
     * Stops the download; it starts over when started again.
     */
    public static synchronized void pause(String url) {
        Call call = running.remove(url);
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * The file url is downloaded to.
     */
    public static String pathOf(String url) {
        return new File(StorageManager.getInstance().getDirectory("apks"), DownloadIdGenerator.generate(url) + ".apk").getPath();
    }

    private static File fileOf(String url) {
        return new File(pathOf(url));
    }

    private static void fetch(final String url, Call call) {
        final int id = DownloadIdGenerator.generate(url);
        File file = fileOf(url);
        File part = new File(file.getPath() + ".part");
        long total = -1;
        long read = 0;
        try (Response response = call.execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("HTTP " + response.code());
            }
            total = response.body().contentLength();
            byte[] buffer = new byte[16 * 1024];
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    final long t = total;
                    final long r = read;
                    final int percent = t <= 0 ? 0 : (int) (r * 100 / t);
                    dispatch(url, new Event() {
                        @Override
                        public boolean send(DownloadCallback callback) {
                            return callback.onProgress(id, r, t, percent);
                        }
                    });
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot keep " + file);
            }
            synchronized (ApkDownloadManager.class) {
                running.remove(url);
            }
            notifyComplete(url);
        } catch (final IOException e) {
            part.delete();
            boolean paused;
            synchronized (ApkDownloadManager.class) {
                paused = running.remove(url) == null;
            }
            final long t = total;
            final long r = read;
            final int percent = t <= 0 ? 0 : (int) (r * 100 / t);
            dispatch(url, new Event() {
                @Override
                public boolean send(DownloadCallback callback) {
                    return callback.onFailed(id, e);
                }
            });
            if (paused) {
                dispatch(url, new Event() {
                    @Override
                    public boolean send(DownloadCallback callback) {
                        return callback.onPaused(id, r, t, percent);
                    }
                });
            }
        }
    }

    private static void notifyComplete(String url) {
        final int id = DownloadIdGenerator.generate(url);
        dispatch(url, new Event() {
            @Override
            public boolean send(DownloadCallback callback) {
                return callback.onCompleted(id);
            }
        });
    }

    private interface Event {
        boolean send(DownloadCallback callback);
    }

    private static void dispatch(final String url, final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                CopyOnWriteArrayList<DownloadCallback> list;
                synchronized (ApkDownloadManager.class) {
                    list = callbacks.get(url);
                }
                if (list == null) {
                    return;
                }
                for (DownloadCallback callback : list) {
                    if (!event.send(callback)) {
                        list.remove(callback);
                    }
                }
            }
        });
    }
}

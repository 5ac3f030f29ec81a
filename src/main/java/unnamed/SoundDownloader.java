/*
 * Fetches one sound file over HTTP on its own worker thread and tells a listener, through a
 * main-thread handler, when the fetch starts and when it ends. startDownload keeps the OkHttp call
 * in a volatile field. That field marks a download as running and lets cancelDownload reach the
 * call from another thread; the worker clears it when it ends. Bytes go to a sibling ".part" file
 * that is renamed onto the final path, so isDownloaded, which checks only that the final file
 * exists, sees it only once the copy is complete.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the sound of a danmaku into the "sounds" cache folder, once per danmaku id. The
 * listener hears the start and the end on the main thread, with the file's path.
 */
public class SoundDownloader {

    public interface DownloadListener {
        void onDownloadStarted(SoundDownloader downloader, String audioFilePath);

        void onDownloadFinished(SoundDownloader downloader, String audioFilePath);
    }

    /**
     * One client is shared by every downloader, so all sound downloads use the same connection
     * pool.
     */
    private static final OkHttpClient client = new OkHttpClient();
    /**
     * Posts listener calls to the main thread, whatever thread asks for them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long id;
    private final String url;
    private final File file;
    private DownloadListener listener;
    private volatile Call call;

    public SoundDownloader(long id, String url) {
        this.id = id;
        this.url = url;
        // For id 42 the file is 42.sound in the "sounds" cache folder; the name depends only on
        // the id, so two downloaders with the same id use the same file.
        this.file = new File(StorageManager.getInstance().getCacheDir("sounds"), id + ".sound");
    }

    public long getId() {
        return id;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    public boolean isDownloaded() {
        return file.isFile();
    }

    public void startDownload() {
        // A running call or a missing URL turns this into a no-op, so repeated requests start only
        // one download.
        if (call != null || TextUtils.isEmpty(url)) {
            return;
        }
        final Call current = client.newCall(new Request.Builder().url(url).build());
        call = current;
        // notifyStarted posts to the handler, so the listener hears the start after this method
        // returns, on the main thread.
        notifyStarted();
        new Thread(new Runnable() {
            @Override
            public void run() {
                File part = new File(file.getPath() + ".part");
                // execute blocks this worker thread; cancelling the call makes execute or the copy
                // from its body throw IOException, which takes the catch path.
                try (Response response = current.execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        throw new IOException("HTTP " + response.code());
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                        StreamUtils.copy(in, out);
                    }
                    if (part.renameTo(file)) {
                        notifyFinished();
                    }
                } catch (IOException e) {
                    // A failed or cancelled download leaves no partial file, and the listener
                    // still hears the end, with the path of a file that may not exist.
                    part.delete();
                    SocialLogger.w("SoundDownloader", e);
                    notifyFinished();
                } finally {
                    // Cleared however the run ends, so a later startDownload can try again.
                    call = null;
                }
            }
        }, "SoundDownload").start();
    }

    public void cancelDownload() {
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        // The posted runnables read this field when they run, so a notification already queued
        // never reaches a listener dropped here.
        listener = null;
    }

    private void notifyStarted() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadStarted(SoundDownloader.this, file.getPath());
                }
            }
        });
    }

    private void notifyFinished() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onDownloadFinished(SoundDownloader.this, file.getPath());
                }
            }
        });
    }
}

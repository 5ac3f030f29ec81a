/*
 * Wraps a blocking OkHttp download in an Observable. Each subscription fetches the URL on the io
 * scheduler, streams the body into the file, and emits the path on the main thread.
 */
package unnamed;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Downloads an image file. The work runs on the io scheduler and the result is delivered on the
 * main thread.
 */
public class ImageDownloader {
    /**
     * One client serves all downloads; it is made on first use, under the class lock.
     */
    private static OkHttpClient client;

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }

    /**
     * Writes the body of url to path and emits path. A failed request, an unsuccessful answer or
     * a write failure ends in onError; what was written so far stays at path.
     */
    public static Observable<String> download(final String url, final String path) {
        // fromCallable runs nothing until subscribed, and runs again for each subscriber.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Response response = getClient().newCall(new Request.Builder().url(url).build()).execute();
                try {
                    ResponseBody body = response.body();
                    if (!response.isSuccessful() || body == null) {
                        // A non-2xx status or a missing body fails before the file is opened, so
                        // the target keeps its old content.
                        throw new IOException("HTTP " + response.code() + " for " + url);
                    }
                    File file = new File(path);
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        // The result is ignored; a folder that cannot be made surfaces as the
                        // FileOutputStream below throwing.
                        parent.mkdirs();
                    }
                    InputStream in = body.byteStream();
                    // Opening the stream truncates any existing file at path.
                    OutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                    }
                    return path;
                } finally {
                    // Closes the response, and with it the body's stream, on every path, whether
                    // it succeeded or failed.
                    response.close();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}

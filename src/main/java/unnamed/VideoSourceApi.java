/*
 * Fetches an H5 page with one shared OkHttpClient on the io scheduler and scans the HTML with a
 * regex for the first video or source tag's src attribute. That src is then resolved against the
 * page's final address. Results arrive on the main thread: an empty string for no match or a
 * failed response, and any network exception as an error.
 */
package unnamed;

import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Finds the direct source of the video on an H5 video page, for the hosts whose pages name it in
 * their HTML.
 */
public class VideoSourceApi {
    /**
     * Matches a video or source tag in any letter case and captures the quoted src value; e.g.
     * <VIDEO class=v SRC='clip.mp4'> captures clip.mp4. An unquoted src is not matched.
     */
    private static final Pattern VIDEO_SOURCE = Pattern.compile(
            "<(?:video|source)\\b[^>]*\\bsrc\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private static OkHttpClient client;

    /**
     * The source of the first video (or source) element of the page at url, "" when it names
     * none or does not answer; delivered on the main thread, errors included.
     */
    public static Observable<String> fetchSource(final String url) {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                Request request = new Request.Builder().url(url).build();
                // try-with-resources closes the response, and with it the body, on every path.
                try (Response response = getClient().newCall(request).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        return "";
                    }
                    Matcher matcher = VIDEO_SOURCE.matcher(response.body().string());
                    if (!matcher.find()) {
                        return "";
                    }
                    // A relative source is taken from the page's own address.
                    HttpUrl src = response.request().url().resolve(matcher.group(1));
                    // response.request() is the final request after redirects, so the base is the
                    // address the page actually came from. resolve gives null when it cannot build
                    // a valid URL, and then the raw captured text is returned.
                    return src != null ? src.toString() : matcher.group(1);
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Creates the shared client on first use; synchronized so that concurrent first calls build
     * only one.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}

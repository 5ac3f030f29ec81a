/*
 * Static settings, written by init and read through synchronized getters. All of them are null or
 * zero until init is called.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Settings of the media cache, set once at start: where it lives, how many bytes it may hold and
 * the User-Agent its downloads send. ProxyServerManager builds its proxy from them.
 */
public class VideoCache {
    private static Context context;
    private static File cacheDir;
    private static long maxSize;
    private static String userAgent;

    public static synchronized void init(Context context, File cacheDir, long maxSize, String userAgent) {
        // The application context is stored rather than the caller's, so an activity passed in is
        // not held.
        VideoCache.context = context.getApplicationContext();
        VideoCache.cacheDir = cacheDir;
        VideoCache.maxSize = maxSize;
        VideoCache.userAgent = userAgent;
    }

    /**
     * Null until init has run.
     */
    public static synchronized Context getContext() {
        return context;
    }

    public static synchronized File getCacheDir() {
        return cacheDir;
    }

    public static synchronized long getMaxSize() {
        return maxSize;
    }

    public static synchronized String getUserAgent() {
        return userAgent;
    }
}

/* Stand-in for AndroidVideoCache's HttpProxyCacheServer (not served): no local proxy runs, so every URL is played from where it is. */
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

/**
 * The local caching proxy. The stand-in caches nothing and opens no socket: getProxyUrl gives
 * back the original URL, as the library does when it cannot proxy.
 */
public class HttpProxyCacheServer {
    private final File cacheRoot;
    private final long maxCacheSize;

    private HttpProxyCacheServer(File cacheRoot, long maxCacheSize) {
        this.cacheRoot = cacheRoot;
        this.maxCacheSize = maxCacheSize;
    }

    /**
     * The library returns a local proxy URL while its server runs, or a file URI once the media is
     * fully cached.
     */
    public String getProxyUrl(String url) {
        return url;
    }

    public static final class Builder {
        private File cacheRoot;
        private long maxCacheSize;

        public Builder(Context context) {
            this.cacheRoot = new File(context.getCacheDir(), "video-cache");
        }

        public Builder cacheDirectory(File file) {
            this.cacheRoot = file;
            return this;
        }

        public Builder maxCacheSize(long maxSize) {
            this.maxCacheSize = maxSize;
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer(cacheRoot, maxCacheSize);
        }
    }
}

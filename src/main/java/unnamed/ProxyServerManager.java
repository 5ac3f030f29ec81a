/*
 * Lazily builds one HttpProxyCacheServer from the settings VideoCache holds and hands it out
 * through a process-wide singleton, so every caller shares the same server once it exists.
 */
package unnamed;

import com.danikula.videocache.HttpProxyCacheServer;

/**
 * Holds the one caching proxy that media URLs are played through.
 */
public class ProxyServerManager {
    private static final ProxyServerManager instance = new ProxyServerManager();

    private HttpProxyCacheServer proxyServer;

    public static ProxyServerManager getInstance() {
        return instance;
    }

    /**
     * Built on first use over the VideoCache settings; null while VideoCache.init has not run, so
     * callers then play the original URL.
     */
    public synchronized HttpProxyCacheServer getProxyServer() {
        // Once built, the server is kept as is, so later changes to VideoCache's size or directory
        // do not reach it; with no context nothing is cached, and the next call tries again.
        if (proxyServer == null && VideoCache.getContext() != null) {
            HttpProxyCacheServer.Builder builder = new HttpProxyCacheServer.Builder(VideoCache.getContext())
                    .maxCacheSize(VideoCache.getMaxSize());
            // Without a directory the builder keeps the library's default cache location.
            if (VideoCache.getCacheDir() != null) {
                builder.cacheDirectory(VideoCache.getCacheDir());
            }
            proxyServer = builder.build();
        }
        return proxyServer;
    }
}

/*
 * Plays and preloads videos through a cache on disk, using a CachingDataSource for both. open
 * serves the finished cache file if there is one. Failing that, it reads a local file for file or
 * schemeless URIs, or else makes an HTTP request, refreshing an expired address first. A
 * whole-file request that wins the per-key writing claim also streams into the ".part" file. read
 * copies bytes there and, at the end of the stream, renames the file to the finished name, while a
 * close before the end deletes it. The shared state, the downloaded byte counts and the set of
 * keys being written, is guarded by the manager's lock.
 */
package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.schedulers.Schedulers;

/**
 * The video cache: a video's bytes are kept as a file under the "videos" cache folder, by its
 * cache key (or its address's hash). A video is cached once it was read to the end; until then
 * its bytes come from the network and are written beside (".part"). An address whose expiry has
 * passed is replaced by its UrlProvider's before it is opened.
 */
public class VideoCacheManager {
    private static final VideoCacheManager instance = new VideoCacheManager();
    /**
     * Shared by all sources, so each connection reported to a listener gets its own increasing id.
     */
    private static final AtomicLong transferIds = new AtomicLong();

    private final OkHttpClient client = new OkHttpClient();
    /**
     * Counts per cache key, summed over every network read of that key; entries are only ever
     * added to.
     */
    private final Map<String, Long> downloadedBytes = new HashMap<>();
    /**
     * Holds the keys whose ".part" file some source is writing. Only one source writes a given key
     * at a time, and the others read from the network without saving.
     */
    private final Set<String> writing = new HashSet<>();

    public static VideoCacheManager getInstance() {
        return instance;
    }

    /**
     * The source a player plays uri from; the listener hears its transfer.
     */
    public MediaSource createSource(final Uri uri, final long expire, final String cacheKey,
                                    final UrlProvider provider, final CdnTransferListener listener) {
        return new ExtractorMediaSource.Factory(new DataSource.Factory() {
            @Override
            public DataSource createDataSource() {
                // A new data source on each creation, so each one has its own streams and part
                // file.
                return new CachingDataSource(expire, cacheKey, provider, listener);
            }
        }).createMediaSource(uri);
    }

    public boolean isCached(String url, String cacheKey) {
        // Only the finished file counts; a ".part" file in progress does not.
        return !TextUtils.isEmpty(url) && cacheFile(url, cacheKey).isFile();
    }

    public boolean isFullyCached(String url, String cacheKey) {
        // The same test as isCached, since the finished file only appears once a read has reached
        // the end.
        return isCached(url, cacheKey);
    }

    public void deleteCache(String url, String cacheKey) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Both the finished file and the part file are removed.
        cacheFile(url, cacheKey).delete();
        partFile(url, cacheKey).delete();
    }

    /**
     * Bytes of the video received from the network so far.
     */
    public synchronized long getDownloadedBytes(String url, String cacheKey) {
        if (TextUtils.isEmpty(url)) {
            return 0;
        }
        // Looked up by the same key as the files, so cacheKey must be the one used when playing.
        Long bytes = downloadedBytes.get(key(url, cacheKey));
        return bytes == null ? 0 : bytes;
    }

    /**
     * Reads the video into the cache in the background, unless it is there already.
     */
    public void preload(final String url, final long expire, final String cacheKey, final UrlProvider provider) {
        // A part file in progress does not stop a preload, but that download then runs without
        // saving, because the writing claim is already taken.
        if (TextUtils.isEmpty(url) || isCached(url, cacheKey)) {
            return;
        }
        // A worker of the io scheduler, released in the finally block once the download ends.
        final rx.Scheduler.Worker worker = Schedulers.io().createWorker();
        worker.schedule(new rx.functions.Action0() {
            @Override
            public void call() {
                // No listener is passed, so a preload reports no transfer events.
                CachingDataSource source = new CachingDataSource(expire, cacheKey, provider, null);
                byte[] buffer = new byte[16 * 1024];
                try {
                    // A DataSpec built from the address alone has position 0 and an unset length,
                    // the only shape that writes the cache.
                    source.open(new DataSpec(Uri.parse(url)));
                    while (source.read(buffer, 0, buffer.length) != -1) {
                        // Read to the end, so the file is complete.
                    }
                } catch (IOException e) {
                    // A failure is logged and dropped; the close that follows deletes the part
                    // file.
                    SocialLogger.w("VideoCacheManager", e);
                } finally {
                    try {
                        source.close();
                    } catch (IOException ignored) {
                    }
                    worker.unsubscribe();
                }
            }
        });
    }

    private static String key(String url, String cacheKey) {
        // An empty cacheKey falls back to the hash of the address, so the same address always maps
        // to the same file.
        return TextUtils.isEmpty(cacheKey) ? HashUtil.hashString(url) : cacheKey;
    }

    private static File cacheFile(String url, String cacheKey) {
        // Both files sit in StorageManager's "videos" folder, named by the key.
        return new File(StorageManager.getInstance().getCacheDir("videos"), key(url, cacheKey));
    }

    private static File partFile(String url, String cacheKey) {
        return new File(StorageManager.getInstance().getCacheDir("videos"), key(url, cacheKey) + ".part");
    }

    private synchronized void addDownloaded(String key, long bytes) {
        Long old = downloadedBytes.get(key);
        // Adds to the running total, starting from 0 for a new key.
        downloadedBytes.put(key, (old == null ? 0 : old) + bytes);
    }

    private synchronized boolean startWriting(String key) {
        // Set.add returns false when another source already holds the key, which keeps this source
        // from writing.
        return writing.add(key);
    }

    private synchronized void finishWriting(String key) {
        writing.remove(key);
    }

    /**
     * Reads from the cache file when there is one, else from the network (or a local file),
     * writing what it reads into the cache.
     */
    private class CachingDataSource implements DataSource {
        private final long expire;
        private final String cacheKey;
        private final UrlProvider provider;
        private final CdnTransferListener listener;
        /**
         * Starts as the requested URI and is replaced when an expired address is refreshed; getUri
         * reports the current one.
         */
        private Uri uri;
        private String key;
        private InputStream input;
        /**
         * Non-null only while this source owns the key's part file.
         */
        private OutputStream output;
        /**
         * Set only for network reads, which is how read tells them apart from file reads.
         */
        private Response response;
        private File part;
        private File complete;

        CachingDataSource(long expire, String cacheKey, UrlProvider provider, CdnTransferListener listener) {
            this.expire = expire;
            this.cacheKey = cacheKey;
            this.provider = provider;
            this.listener = listener;
        }

        @Override
        public long open(DataSpec dataSpec) throws IOException {
            uri = dataSpec.uri;
            String url = uri.toString();
            key = key(url, cacheKey);
            complete = cacheFile(url, cacheKey);
            // A finished cache file takes precedence over every other source, a local path
            // included.
            if (complete.isFile()) {
                return openFile(complete, dataSpec);
            }
            String scheme = uri.getScheme();
            // Local paths are read directly and are never copied into the cache.
            if (scheme == null || "file".equals(scheme)) {
                return openFile(new File(uri.getPath()), dataSpec);
            }
            // expire is in seconds since the epoch, and 0 or less means the address never expires.
            // With expire 1000 and the clock at 1000 s or later, the provider's address replaces
            // the current one.
            if (expire > 0 && provider != null && System.currentTimeMillis() / 1000 >= expire) {
                String fresh = provider.getUrl();
                // An empty fresh address keeps the old one.
                if (!TextUtils.isEmpty(fresh)) {
                    uri = Uri.parse(fresh);
                }
            }
            Request.Builder builder = new Request.Builder().url(uri.toString());
            // A range is sent only for partial reads. Position 100 with length 50 gives
            // "bytes=100-149"; position 100 with an unset length gives "bytes=100-".
            if (dataSpec.position != 0 || dataSpec.length != C.LENGTH_UNSET) {
                builder.header("Range", "bytes=" + dataSpec.position + "-" + (dataSpec.length == C.LENGTH_UNSET
                        ? "" : String.valueOf(dataSpec.position + dataSpec.length - 1)));
            }
            response = client.newCall(builder.build()).execute();
            // The listener gets the possibly refreshed URI and the status code before success is
            // checked, so failed requests are reported too.
            notifyConnected(new DataSpec(uri, dataSpec.position, dataSpec.length, key), response.code());
            if (!response.isSuccessful() || response.body() == null) {
                int code = response.code();
                // Closed and cleared here, so a later close has nothing left to release.
                response.close();
                response = null;
                throw new IOException("HTTP " + code + " for " + uri);
            }
            input = response.body().byteStream();
            // Only a whole-file read from the start may write the cache, and only if no other
            // source is writing this key. Ranged reads and sources that lose the claim stream
            // without saving.
            if (dataSpec.position == 0 && dataSpec.length == C.LENGTH_UNSET && startWriting(key)) {
                part = partFile(url, cacheKey);
                // Truncates any part file left over from an earlier attempt.
                output = new FileOutputStream(part);
            }
            long length = response.body().contentLength();
            // An unknown length of -1 is reported as C.LENGTH_UNSET.
            return length < 0 ? C.LENGTH_UNSET : length;
        }

        /** Reads the file from the spec's position, for its length or to the end. */
        private long openFile(File file, DataSpec dataSpec) throws IOException {
            FileInputStream in = new FileInputStream(file);
            // Seeks through the channel so that reading starts at the spec's position.
            in.getChannel().position(dataSpec.position);
            input = in;
            notifyConnected(dataSpec, 200);
            // With an unset length, position 1000 of a 5000-byte file gives 4000.
            return dataSpec.length != C.LENGTH_UNSET ? dataSpec.length : file.length() - dataSpec.position;
        }

        private void notifyConnected(DataSpec dataSpec, int code) {
            if (listener != null) {
                // The spec is rebuilt with this source's key as its cache key, and every call
                // takes a new transfer id.
                listener.onConnected(new DataSpec(dataSpec.uri, dataSpec.position, dataSpec.length, key),
                        transferIds.incrementAndGet(), code);
            }
        }

        @Override
        public int read(byte[] buffer, int offset, int readLength) throws IOException {
            int n = input.read(buffer, offset, readLength);
            if (n == -1) {
                // At the end of the stream the part file is complete. It is closed and renamed to
                // the finished name, and the writing claim is freed.
                if (output != null) {
                    output.close();
                    output = null;
                    part.renameTo(complete);
                    finishWriting(key);
                }
                return -1;
            }
            if (output != null) {
                output.write(buffer, offset, n);
            }
            // Only network bytes count towards the downloaded total and the speed samples.
            if (response != null) {
                addDownloaded(key, n);
                if (listener != null) {
                    // Each read is reported as a sample of n bytes, with 0 as the second argument.
                    listener.onSpeedSample(n, 0);
                }
            }
            return n;
        }

        @Override
        public Uri getUri() {
            return uri;
        }

        /**
         * A transfer closed before its end leaves no cache file.
         */
        @Override
        public void close() throws IOException {
            // An output still open here means the stream never reached its end, so the partial
            // file is deleted and the claim freed.
            if (output != null) {
                output.close();
                output = null;
                part.delete();
                finishWriting(key);
            }
            if (input != null) {
                input.close();
                input = null;
            }
            if (response != null) {
                response.close();
                response = null;
            }
            if (listener != null) {
                // The listener hears the close even if open failed or never ran.
                listener.onClosed();
            }
        }
    }
}

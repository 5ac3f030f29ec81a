/* Stand-in for ijkplayer's IMediaDataSource (ijkplayer is not served): media bytes a player reads from the app instead of from a URI. */
package tv.danmaku.ijk.media.player.misc;

import java.io.IOException;

/**
 * Media read by position, as android.media.MediaDataSource reads it.
 */
public interface IMediaDataSource {
    /**
     * Copies up to size bytes from position into buffer at offset; returns the count read, or -1
     * at the end.
     */
    int readAt(long position, byte[] buffer, int offset, int size) throws IOException;

    /**
     * The total size in bytes, or -1 when unknown.
     */
    long getSize() throws IOException;

    void close() throws IOException;
}

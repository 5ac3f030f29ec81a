/*
 * Callbacks for a video's CDN transfer: a connection with its response code, byte counts as they
 * arrive, and the close.
 */
package unnamed;

import com.google.android.exoplayer2.upstream.DataSpec;

/**
 * Hears a video's transfer from its CDN: the connection (its answer), the bytes as they come,
 * and the end.
 */
public abstract class CdnTransferListener {

    public abstract void onConnected(DataSpec descriptor, long transferId, int responseCode);

    /**
     * size more bytes arrived; priority is the transfer's (0 for playback).
     */
    public abstract void onSpeedSample(long size, int priority);

    public abstract void onClosed();
}

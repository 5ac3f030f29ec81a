/* Stand-in for ExoPlayer 2.8's MediaSource (not served): the media a player prepares. The stand-in's sources only read the media's header. */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Told as the media's bytes arrive; total is C.LENGTH_UNSET when not known.
     */
    interface LoadListener {
        void onBytesLoaded(long loaded, long total);
    }

    /**
     * What the stand-in player needs of the media: its length and picture size (0 when none).
     */
    final class MediaInfo {
        public final long durationMs;
        public final int width;
        public final int height;

        public MediaInfo(long durationMs, int width, int height) {
            this.durationMs = durationMs;
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Reads the media and finds its length and picture size; runs on the player's loading thread.
     */
    MediaInfo load(LoadListener listener) throws IOException;
}

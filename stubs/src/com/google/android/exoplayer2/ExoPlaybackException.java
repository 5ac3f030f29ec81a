/* Stand-in for ExoPlayer 2.8's ExoPlaybackException (not served): a playback error and where it came from. */
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.type = type;
    }

    /**
     * The media could not be loaded.
     */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public static ExoPlaybackException createForUnexpected(RuntimeException cause) {
        return new ExoPlaybackException(TYPE_UNEXPECTED, cause);
    }

    /**
     * No type check here; the library asserts TYPE_SOURCE before this cast.
     */
    public IOException getSourceException() {
        return (IOException) getCause();
    }
}

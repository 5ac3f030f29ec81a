/* Stand-in for ExoPlayer 2.8's C (not served): the constants the app reads. */
package com.google.android.exoplayer2;

public final class C {
    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** A length that is not known. */
    public static final long LENGTH_UNSET = -1;
    /** The picture is scaled to fit its surface. */
    public static final int VIDEO_SCALING_MODE_DEFAULT = 1;

    private C() {
    }
}

/* Stand-in for ExoPlayer 2.8's SeekParameters (not served): how exactly a seek lands; the stand-in player always lands exactly. */
package com.google.android.exoplayer2;

public final class SeekParameters {
    public static final SeekParameters DEFAULT = new SeekParameters();

    private SeekParameters() {
    }
}

/* Stand-in for ExoPlayer 2.8's DefaultTrackSelector (not served): the stand-in player has one picture and one sound, so there is nothing to select. */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {
}

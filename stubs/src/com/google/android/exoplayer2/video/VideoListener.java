/* Stand-in for ExoPlayer 2.8's VideoListener (not served): the picture's size and its first frame. */
package com.google.android.exoplayer2.video;

public interface VideoListener {
    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);

    void onRenderedFirstFrame();
}

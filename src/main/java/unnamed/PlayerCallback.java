/*
 * Callbacks from the shared player to the page. Only onSeekComplete and onBufferedBytes have empty
 * defaults, so a page must implement the rest. onError's return value tells the player whether the
 * page handled the error itself.
 */
package unnamed;

import cn.galbelor.zyspeed.background.data.ServerVideo;

/**
 * What the shared player (VideoPlayerManager) tells the page playing: an H5 page to show instead
 * of playing, the picture size, playing, buffering, an error, the end and a finished seek.
 */
public interface PlayerCallback {
    void onVideoInfo(boolean isVerticalVideo, ServerVideo.H5VideoInfo videoInfo);

    void onVideoSizeChanged(int width, int height);

    void onPlay();

    void onBuffering();

    /**
     * True when the page handled the error itself.
     */
    boolean onError();

    void onComplete();

    default void onSeekComplete(long position) {
    }

    /**
     * How many bytes of the video are loaded so far.
     */
    default void onBufferedBytes(long totalLoadedBytes) {
    }
}

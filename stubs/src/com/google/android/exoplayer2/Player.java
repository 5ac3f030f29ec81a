/* Stand-in for ExoPlayer 2.8's Player (not served): the playback states and the listener of their changes. */
package com.google.android.exoplayer2;

public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /**
     * Four callbacks only; the library's listener also reports timeline, tracks, repeat and
     * shuffle modes, position discontinuities and playback parameters.
     */
    interface EventListener {
        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayerError(ExoPlaybackException error);

        void onSeekProcessed();
    }

    /**
     * A listener that hears nothing unless it overrides.
     */
    abstract class DefaultEventListener implements EventListener {
        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onSeekProcessed() {
        }

        /**
         * The stand-in player has no repeat modes, so this is never called.
         */
        public void onRepeatModeChanged(int repeatMode) {
        }
    }

    void addListener(EventListener listener);

    void removeListener(EventListener listener);

    int getPlaybackState();

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    boolean isLoading();

    void seekTo(long positionMs);

    long getDuration();

    long getCurrentPosition();

    int getBufferedPercentage();

    void stop();

    void release();
}

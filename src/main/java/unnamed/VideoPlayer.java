/*
 * Thin wrapper around a SimpleExoPlayer built with a default track selector. The pages attach
 * listeners, prepare a MediaSource, toggle playWhenReady and pass a Surface; every call goes
 * straight to the one player. The wrapper owns the player, so release must be the last call, and
 * nothing here checks whether release has already run.
 */
package unnamed;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * The video pages' player: an ExoPlayer with the few calls the pages make.
 */
public class VideoPlayer {
    private final SimpleExoPlayer player;

    public VideoPlayer(Context context) {
        // The player is created in the constructor, so each VideoPlayer holds its own player from
        // the start.
        player = ExoPlayerFactory.newSimpleInstance(context, new DefaultTrackSelector());
    }

    public void addListener(Player.EventListener listener) {
        player.addListener(listener);
    }

    public void removeListener(Player.EventListener listener) {
        player.removeListener(listener);
    }

    public void addVideoListener(VideoListener listener) {
        player.addVideoListener(listener);
    }

    public void prepare(MediaSource mediaSource) {
        player.prepare(mediaSource);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    /**
     * Playing: ready and asked to play.
     */
    public boolean isPlaying() {
        // STATE_READY alone also holds while paused, and playWhenReady alone also holds while
        // buffering, so both are needed; e.g. buffering with playWhenReady true gives false.
        return player.getPlaybackState() == Player.STATE_READY && player.getPlayWhenReady();
    }

    public boolean isLoading() {
        return player.isLoading();
    }

    public int getPlaybackState() {
        return player.getPlaybackState();
    }

    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * The length in milliseconds; 0 while not known.
     */
    public long getDuration() {
        // ExoPlayer reports an unknown duration as C.TIME_UNSET, a negative value, which the clamp
        // turns into 0.
        return Math.max(0, player.getDuration());
    }

    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    /**
     * Null detaches the picture.
     */
    public void setSurface(Surface surface) {
        if (surface == null) {
            player.clearVideoSurface();
        } else {
            player.setVideoSurface(surface);
        }
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    public void release() {
        player.release();
    }
}

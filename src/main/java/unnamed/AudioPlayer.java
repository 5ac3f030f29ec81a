/*
 * One shared MediaPlayer wrapper: each play releases the previous player first, so only one
 * recording sounds at a time. The callback gets the path both when playback ends and when it
 * fails.
 */
package unnamed;

import android.media.MediaPlayer;

/**
 * Plays a local recording, one at a time; the callback hears when it ends.
 */
public class AudioPlayer {

    public interface PlayerCallback {
        void onFinished(String path);
    }

    private static final AudioPlayer instance = new AudioPlayer();

    private MediaPlayer player;

    public static AudioPlayer getInstance() {
        return instance;
    }

    public void play(final String path, final PlayerCallback callback) {
        // Releases any recording still playing before the new one is set up.
        stop();
        try {
            player = new MediaPlayer();
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // The finished player is released before the callback runs, so the callback
                    // can start another play at once.
                    stop();
                    if (callback != null) {
                        callback.onFinished(path);
                    }
                }
            });
            player.prepare();
            player.start();
        } catch (Exception e) {
            // A bad path or a failed prepare still reports the path as finished, so callers do not
            // wait for an end that never comes.
            DebugLog.logException(e);
            stop();
            if (callback != null) {
                callback.onFinished(path);
            }
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
            player = null;
        }
    }

    /**
     * The position in ms, or -1 when nothing plays.
     */
    public long getCurrentPosition() {
        try {
            return player == null ? -1 : player.getCurrentPosition();
        } catch (Exception e) {
            // Reading the position can throw on a player in a bad state; that counts as nothing
            // playing.
            return -1;
        }
    }
}

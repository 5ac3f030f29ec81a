/*
 * A process-wide singleton that holds at most one MediaPlayer, used for comment voice clips. play
 * always tears down the previous player and then prepares the new URL asynchronously. The
 * preparing flag keeps the query methods away from a player that is not ready yet. Every change of
 * state goes through notifyState to the single registered listener, which reads the position and
 * duration through those same guarded getters.
 */
package unnamed;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

/**
 * Plays the voice clips of comments, one at a time, from their URLs. The visual controller hears
 * each change of state.
 */
public class CommentSoundPlayer {

    public interface StateListener {
        void onStateChanged(boolean playing, long position, long duration);
    }

    private static final CommentSoundPlayer instance = new CommentSoundPlayer();

    private MediaPlayer player;
    private String currentUrl;
    private boolean preparing;
    private StateListener stateListener;

    public static CommentSoundPlayer getInstance() {
        return instance;
    }

    void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public String getCurrentUrl() {
        return currentUrl;
    }

    public boolean isCurrentUrl(String url) {
        // A null or empty url never matches, even when nothing is loaded and currentUrl is null.
        return !TextUtils.isEmpty(url) && TextUtils.equals(url, currentUrl);
    }

    public boolean isPreparing() {
        return preparing;
    }

    public boolean isPlaying() {
        return player != null && !preparing && player.isPlaying();
    }

    public long getCurrentPosition() {
        // Returns 0 while idle or preparing, because MediaPlayer position queries are valid only
        // after prepare.
        return player == null || preparing ? 0 : player.getCurrentPosition();
    }

    public long getDuration() {
        return player == null || preparing ? 0 : player.getDuration();
    }

    /**
     * Starts the clip at url once it is loaded; a clip that fails to load is dropped.
     */
    public void play(String url) {
        // stop releases any earlier player and tells the listener the state is idle before the new
        // clip starts loading.
        stop();
        currentUrl = url;
        player = new MediaPlayer();
        preparing = true;
        try {
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setDataSource(url);
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Cleared before start, so that notifyState reports playing as true along with
                    // the real position and duration.
                    preparing = false;
                    mp.start();
                    notifyState();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion releases the player and clears the url, so a finished clip no
                    // longer counts as current.
                    stop();
                }
            });
            player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stop();
                    // Returning true marks the error as handled, so the completion listener is not
                    // called as well.
                    return true;
                }
            });
            player.prepareAsync();
        } catch (Exception e) {
            DebugLog.logException(e);
            stop();
        }
    }

    public void pause() {
        if (isPlaying()) {
            player.pause();
            notifyState();
        }
    }

    public void resume() {
        // Resumes only a prepared player that is paused; during preparation, onPrepared starts
        // playback instead.
        if (player != null && !preparing && !player.isPlaying()) {
            player.start();
            notifyState();
        }
    }

    public void stop() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
        player = null;
        preparing = false;
        currentUrl = null;
        notifyState();
    }

    private void notifyState() {
        if (stateListener != null) {
            stateListener.onStateChanged(isPlaying(), getCurrentPosition(), getDuration());
        }
    }
}

/*
 * Wraps a single IMediaPlayer behind MediaController.MediaPlayerControl and tracks two states:
 * where the player is (state) and where the caller wants it to be (targetState). This lets calls
 * made before preparation finishes be stored and applied later. prepare() releases any old player,
 * builds a new one through openPlayer() (the Android player, an exo-backed player or an
 * IjkMediaPlayer), and starts asynchronous preparation. The internal preparedListener then applies
 * any stored seek and speed, and starts playback if targetState asks for it. Each internal player
 * listener updates state and forwards the event to the matching listener the caller set.
 */
package unnamed;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.MediaController;

import com.izuiyou.common.base.BaseApplication;

import java.io.IOException;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkExoMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class PlayerController implements MediaController.MediaPlayerControl {
    private static final String TAG = "mo";

    /**
     * Values for state and targetState; isPlayerReady() treats PREPARED, PLAYING, PAUSED and
     * PLAYBACK_COMPLETED as usable and the rest as not.
     */
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    /**
     * Where the player actually is, while targetState records what the caller asked for, so a play
     * request made while still preparing can be honoured by the prepared listener.
     */
    private int state = STATE_IDLE;
    private int targetState = STATE_IDLE;
    private Context mContext;
    private Uri uri;
    private IMediaDataSource dataSource;
    private String inputFormat;
    private int overlayFormat;
    private int frameRate;
    private int bufferPercent;
    /**
     * Seek position in ms stored while the player is not ready; 0 means no pending seek, so a
     * request to seek to 0 before preparation leaves nothing to replay.
     */
    private int seekWhenReady;
    /**
     * Speed to apply once prepared; 1.0 means nothing is pending, and setSpeed puts it back to 1.0
     * after acting on a ready player.
     */
    private float speed;
    /**
     * Gates the single restart attempt in errorListener; clearRetry sets it to false.
     */
    private boolean canRetry = false;
    private boolean exoDisabled = false;

    private SurfaceHolder mSurfaceHolder;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private IMediaPlayer player;
    /**
     * Cached duration; -1 means not read yet, and it is reset by prepare() and by any getDuration
     * call made while not ready.
     */
    private long mDuration;
    /**
     * Paused and resumed from setMuted, start, pause and releasePlayer; the listener given here
     * does nothing on either event.
     */
    private ScreenOnHelper screenOnHelper = new ScreenOnHelper(new ScreenStateListener() {
        @Override
        public void onResume() {

        }

        @Override
        public void onPause() {

        }
    });
    private boolean muted = false;

    /**
     * Forwards size changes unchanged to the caller's listener, if one is set.
     */
    IMediaPlayer.OnVideoSizeChangedListener videoSizeListener = new IMediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
            if (mOnVideoSizeChangedListener != null) {
                mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height, sar_num, sar_den);
            }
        }
    };

    private IMediaPlayer.OnSeekCompleteListener seekCompleteListener = new IMediaPlayer.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(IMediaPlayer mp) {
            if (mOnSeekCompleteListener != null) {
                mOnSeekCompleteListener.onSeekComplete(mp);
            }
        }
    };

    private IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        public void onCompletion(IMediaPlayer mp) {
            // Completed counts as ready, so a later start() calls player.start() directly instead
            // of preparing again.
            state = STATE_PLAYBACK_COMPLETED;
            targetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(player);
            }
        }
    };
    private IMediaPlayer.OnErrorListener errorListener = new IMediaPlayer.OnErrorListener() {
        public boolean onError(IMediaPlayer mp, int frameworkErr, int implErr) {
            state = STATE_ERROR;
            targetState = STATE_ERROR;

            // One restart is tried only when canRetry is set, nothing has played yet (position <=
            // 0) and retryStart() accepts, which it does only if the Android player was not
            // already in use.
            boolean retried = canRetry && mp.getCurrentPosition() <= 0 && retryStart(); //起播错误重试

            // A successful retry hides the error from the caller; otherwise the caller's return
            // value is used, or true when no listener is set.
            if (!retried && mOnErrorListener != null) {
                return mOnErrorListener.onError(mp, frameworkErr, implErr);
            }

            return true;
        }
    };

    private IMediaPlayer.OnBufferingUpdateListener bufferingListener = new IMediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            // Kept for getBufferPercentage(); prepare() resets it to 0.
            bufferPercent = percent;
            if (mOnBufferingUpdateListener != null) {
                mOnBufferingUpdateListener.onBufferingUpdate(mp, percent);
            }
        }
    };

    private IMediaPlayer.OnInfoListener infoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int frameworkErr, int implErr) {
            if (mOnInfoListener != null) {
                mOnInfoListener.onInfo(mp, frameworkErr, implErr);
            }
            // Reports the info as handled whatever the caller's listener returns.
            return true;
        }
    };

    private IMediaPlayer.OnPreparedListener preparedListener = new IMediaPlayer.OnPreparedListener() {
        public void onPrepared(IMediaPlayer mp) {
            // Ignores a prepared event that arrives after releasePlayer() has cleared the player.
            if (player == null) {
                return;
            }

            // Must come before the steps below: seekTo, setSpeed and start act on the player only
            // when isPlayerReady() is true, and would otherwise just store their values again.
            state = STATE_PREPARED;

            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(player);
            }

            // apply a seek that was requested before the player was ready
            if (seekWhenReady != 0) {
                seekTo(seekWhenReady);
            }

            // Applies a speed set before preparation; setSpeed then resets the stored value to
            // 1.0.
            if (speed != 1.0f) {
                setSpeed(speed);
            }

            // Starts only if prepareAndStart() or start() asked for playback; prepare() alone
            // leaves the player in PREPARED.
            if (targetState == STATE_PLAYING) {
                start();
            }
        }
    };

    public PlayerController(Context mContext) {
        this.mContext = mContext;
        state = STATE_IDLE;
        targetState = STATE_IDLE;
        seekWhenReady = 0;
        speed = 1f;
    }

    /**
     * Stores the texture and wraps it in a new Surface, releasing the previous Surface, but does
     * not hand it to an existing player; openPlayer() attaches it on the next prepare. Passing the
     * texture already held does nothing.
     */
    public void setSurfaceTexture(SurfaceTexture mSurfaceTexture) {
        if (this.mSurfaceTexture != null && this.mSurfaceTexture == mSurfaceTexture) {
            return;
        }

        if (mSurface != null && mSurface.isValid()) {
            mSurface.release();
        }

        this.mSurfaceTexture = mSurfaceTexture;

        mSurface = new Surface(mSurfaceTexture);
    }

    /**
     * Like setSurfaceTexture, but also attaches the new Surface to an existing player at once.
     * Passing null detaches the player's surface and clears both fields. With no player, the
     * Surface is kept for openPlayer().
     */
    public void bindSurfaceTexture(SurfaceTexture mSurfaceTexture) {
        if (this.mSurfaceTexture != null && this.mSurfaceTexture == mSurfaceTexture) {
            return;
        }

        if (mSurface != null && mSurface.isValid()) {
            mSurface.release();
        }

        if (player != null) {
            if (mSurfaceTexture == null) {
                player.setSurface(null);
                this.mSurfaceTexture = null;
                mSurface = null;
            } else {
                this.mSurfaceTexture = mSurfaceTexture;
                mSurface = new Surface(mSurfaceTexture);
                player.setSurface(mSurface);
            }
        } else {
            this.mSurfaceTexture = mSurfaceTexture;
            mSurface = mSurfaceTexture == null ? null : new Surface(mSurfaceTexture);
        }
    }

    public void setDataSource(String path) {
        setUri(Uri.parse(path));
    }

    /**
     * Replaces the source and resets the options read by createIjkPlayer (overlay format, input
     * format, frame rate); the change takes effect on the next prepare().
     */
    public void setUri(Uri uri) {
        this.uri = uri;
        this.overlayFormat = 842225234; // SDL_FCC_RV32
        this.inputFormat = null;
        this.frameRate = 0;
    }

    /**
     * Applies the same volume to both channels; with no player the call is dropped, though
     * openPlayer() reapplies the muted flag.
     */
    public void setVolume(float volume) {
        if (player != null) {
            player.setVolume(volume, volume);
        }
    }

    /**
     * The flag is remembered so a player opened later gets the same volume; the screen-on helper
     * is paused while muted.
     */
    public void setMuted(boolean muted) {
        this.muted = muted;
        setVolume(muted ? 0 : 100);

        if (muted) {
            screenOnHelper.pause();
        } else {
            screenOnHelper.resume();
        }
    }

    /**
     * Makes openPlayer() choose AndroidMediaPlayer; nothing here sets it back to false, so once
     * retryStart() switches the controller, it keeps using that player.
     */
    private boolean useAndroidPlayer; //使用androidPlayer播放

    public void useAndroidPlayer() {
        useAndroidPlayer = true;
    }

    public void clearRetry(boolean canRetry) {
        this.canRetry = false;
    }

    //////////////////////////////////////////////////////////////////////////////////////
    private void openPlayer() throws IOException {
        // Builds the player, wires every internal listener, then sets volume, stream type, source
        // and output; prepare() calls prepareAsync right after.
        if (useAndroidPlayer) {
            player = createAndroidPlayer();
        } else {
            player = createIjkPlayer();
        }

        //listener
        player.setOnPreparedListener(preparedListener);
        player.setOnVideoSizeChangedListener(videoSizeListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
        player.setOnBufferingUpdateListener(bufferingListener);
        player.setOnInfoListener(infoListener);
        player.setOnSeekCompleteListener(seekCompleteListener);

        player.setVolume(muted ? 0 : 100, muted ? 0 : 100);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setScreenOnWhilePlaying(true);

        // A Uri takes precedence over dataSource, and with neither no source is set; a null
        // context falls back to the application context.
        if (uri != null) {
            if (mContext == null) {
                mContext = BaseApplication.getAppContext();
            }
            player.setDataSource(mContext, uri);
        } else if (dataSource != null) {
            player.setDataSource(dataSource);
        }

        // set surfaceHolder
        if (mSurfaceHolder != null) {
            player.setDisplay(mSurfaceHolder);
        } else if (mSurface != null) {
            player.setSurface(mSurface);
        }
    }

    /**
     * Because the state is already error, start() goes through prepare(), which releases the
     * failed player but keeps the surface and targetState. Returns false if the Android player was
     * already chosen, so a controller retries at most once.
     */
    public boolean retryStart() {
        if (useAndroidPlayer) {
            return false;
        } else {
            useAndroidPlayer = true;
            start();
            return true;
        }
    }

    private IMediaPlayer createIjkPlayer() {
        // When this config check is true and exo has not been disabled, the exo-backed player is
        // returned and none of the ijk options below apply.
        if (AppConfigManager.getInstance().isDisabledByDefault() && !exoDisabled) {
            SocialLogger.log("ffexo", "use exo player");
            return new IjkExoMediaPlayer(mContext);
        } else {
            DebugLog.i("ffexo", "use ijk player");
        }

        IjkMediaPlayer ijkMediaPlayer = new IjkMediaPlayer();
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", this.overlayFormat);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 0x0c);
        // Preparation does not start playback by itself; the prepared listener calls start()
        // according to targetState.
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "timeout", 60000000L);

        //设置http detect rangeSupport 为0， 则不检查HTTPContext里面的 range_end/ range_start
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 1);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user_agent", "IjkMediaPlayer");

        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
        ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "soundtouch", 1);

        // Set only when inputFormat is non-empty and frameRate is positive; setUri resets them to
        // null and 0.
        if (!TextUtils.isEmpty(inputFormat)) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "iformat", inputFormat);
        }

        if (frameRate > 0) {
            ijkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "framerate", frameRate);
        }

        return ijkMediaPlayer;
    }

    private IMediaPlayer createAndroidPlayer() {
        return new AndroidMediaPlayer();
    }

    public int getTargetState() {
        return targetState;
    }

    public void prepare() {
        // With neither a Uri nor a data source, nothing happens: no state change and no error
        // callback.
        if (uri == null && dataSource == null) {
            return;
        }

        // release the media playerController before playing
        releasePlayer(false);

        // releasePlayer(false) above keeps the surface and targetState, so a play request made
        // before this call still applies once the player is prepared.
        try {
            mDuration = -1;
            bufferPercent = 0;

            openPlayer();
            player.prepareAsync();

            // State becomes PREPARING only once prepareAsync has returned without throwing.
            state = STATE_PREPARING;
        } catch (IOException ex) {
            // Either failure sets both states to error and reports MEDIA_ERROR_UNKNOWN with an
            // extra value of 0, passing the player field as it stands at that point.
            DebugLog.error(TAG, "Unable to open postContent: " + uri, ex);
            state = STATE_ERROR;
            targetState = STATE_ERROR;

            if (mOnErrorListener != null) {
                mOnErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }

        } catch (IllegalArgumentException ex) {
            DebugLog.error(TAG, "Unable to open postContent: " + uri, ex);
            state = STATE_ERROR;
            targetState = STATE_ERROR;

            if (mOnErrorListener != null) {
                mOnErrorListener.onError(player, IMediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    /**
     * Records the wish to play before preparing, so the prepared listener starts playback.
     */
    public void prepareAndStart() {
        targetState = STATE_PLAYING;
        prepare();
    }

    @Override
    public void start() {
        DebugLog.i("AudioTest", "start ijk starting");
        // A ready player plays at once. Otherwise a fresh player is prepared, and targetState is
        // set afterwards so the prepared listener starts it. The screen-on helper resumes only
        // when not muted.
        if (isPlayerReady()) {
            DebugLog.i("AudioTest", "start ijk starting", " start");
            player.start();
            state = STATE_PLAYING;
        } else {
            DebugLog.i("AudioTest", "start ijk starting", " prepare");
            prepare();
            targetState = STATE_PLAYING;
        }

        if (!muted) {
            screenOnHelper.resume();
        }
    }

    @Override
    public void pause() {
        DebugLog.i("AudioTest", "ijk pause");
        // The exo-backed player is paused in any state and state is left unchanged; other players
        // pause only when they are ready and actually playing.
        if (player instanceof IjkExoMediaPlayer) {
            player.pause();
        } else if (isPlayerReady()) {
            DebugLog.i("AudioTest", "ijk pause", "playback");
            if (player.isPlaying()) {
                player.pause();
                state = STATE_PAUSED;
                DebugLog.i("AudioTest", "ijk pause", "playback playing");
            }
        }

        // Set even when nothing was paused, so a preparation still in progress does not start
        // playback when it completes.
        targetState = STATE_PAUSED;
        screenOnHelper.pause();
    }

    /**
     * Stops the player without changing state or targetState.
     */
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    public void release() {
        releasePlayer(true);
    }

    /**
     * Touches the player only when one exists, but always pauses the screen-on helper. With
     * clearTargetState true, the surfaces are dropped (the Surface released) and targetState
     * returns to idle; with false, as prepare() uses it, they are kept for the next player.
     */
    public void releasePlayer(boolean clearTargetState) {
        if (player != null) {
            player.reset();
            player.release();
            player = null;

            if (clearTargetState) {
                mSurfaceHolder = null;
                mSurfaceTexture = null;
                if (mSurface != null) {
                    mSurface.release();
                    mSurface = null;
                }
            }

            state = STATE_IDLE;
            if (clearTargetState) {
                targetState = STATE_IDLE;
            }
        }

        screenOnHelper.pause();
    }

    @Override
    public int getDuration() {
        if (isPlayerReady()) {
            // The player is asked only until it reports a positive duration, which is then cached;
            // a result of 0 or less is queried again on the next call.
            if (mDuration > 0) {
                return (int) mDuration;
            }

            mDuration = player.getDuration();

            return (int) mDuration;
        } else {
            mDuration = -1;
            return (int) mDuration;
        }
    }

    @Override
    public int getCurrentPosition() {
        if (isPlayerReady()) {

            // The player's long position is narrowed to int.
            return (int) player.getCurrentPosition();
        } else {
            return 0;
        }
    }

    @Override
    public void seekTo(int msec) {
        if (isPlayerReady()) {
            player.seekTo(msec);
            seekWhenReady = 0; //清除seekWhenReady
        } else {
            seekWhenReady = msec; //当player未引擎化之前，先保存seekWhenReady，待prepared后执行
        }
    }

    /**
     * On a ready IjkMediaPlayer the speed is applied at once, while other ready players ignore it.
     * In both ready cases the stored value returns to 1.0 so the prepared listener does not
     * reapply it; before readiness the speed is stored.
     */
    public void setSpeed(float speed) {
        if (isPlayerReady()) {
            if (player instanceof IjkMediaPlayer) {
                ((IjkMediaPlayer) player).setSpeed(speed);
            }
            this.speed = 1.0f;
        } else {
            this.speed = speed;
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlayerReady() && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Returns the last percentage reported by the buffering callback, and only while a player
        // exists.
        if (player != null) {

            return bufferPercent;
        } else {
            return 0;
        }
    }

    public boolean isPlayerReady() {
        // Methods such as seekTo, setSpeed and start use this to choose between acting on the
        // player now and deferring until it is prepared.
        return player != null && state != STATE_ERROR && state != STATE_IDLE && state != STATE_PREPARING;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }

    /**
     * Listeners set by the caller, which may be null; the internal listeners above forward events
     * to them.
     */
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
    private IMediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener;

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener onPreparedListener) {
        mOnPreparedListener = onPreparedListener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener onCompletionListener) {
        mOnCompletionListener = onCompletionListener;
    }

    public void setOnVideoSizeChangedListener(IMediaPlayer.OnVideoSizeChangedListener onVideoSizeChangedListener) {
        this.mOnVideoSizeChangedListener = onVideoSizeChangedListener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener onErrorListener) {
        this.mOnErrorListener = onErrorListener;
    }

    public void setOnSeekCompleteListener(IMediaPlayer.OnSeekCompleteListener onSeekCompleteListener) {
        this.mOnSeekCompleteListener = onSeekCompleteListener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener onInfoListener) {
        this.mOnInfoListener = onInfoListener;
    }

    public void setExoDisabled(boolean exoDisabled) {
        this.exoDisabled = exoDisabled;
    }

    public MediaController.MediaPlayerControl asControl() {
        return this;
    }
}

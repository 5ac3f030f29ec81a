/*
 * Process-wide singleton that drives one PlayerController for the videos the app plays. play hands
 * work to runOnPlayerThread, which runs it inline in sync mode or on one shared background thread.
 * prepareAndPlay builds a PlayerSession, reuses the cached validation when the video key matches,
 * and either rebinds the surface to the current session or releases the player and prepares the
 * new one. Player listeners report state through PlayerEventRelay, whose delegate is swapped on
 * the main thread after each play. Most controls return early while isReleased is set, and release
 * or a player error clears the player, session and delegate.
 */
package unnamed;

import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import cn.galbelor.zyspeed.background.data.ServerVideo;
import cn.galbelor.zyspeed.common.debug.AppLogReporter;
import cn.galbelor.zyspeed.ui.autoplay.PlayerErrorException;

import com.izuiyou.common.base.BaseApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 播放器接口管理者
 *
 * 状态由 {@link PlayerEventRelay} 转发
 *
 * @see #runOnPlayerThread(Runnable)
 * @see PlayerEventRelay
 */
public class VideoPlayerManager {

    /**
     * One thread, so player tasks run one at a time in submission order.
     */
    private static final ExecutorService sExecutor = Executors.newSingleThreadExecutor();

    //播放源
    private PlayerSession currentSource;

    //视频展示承载
    private SurfaceTexture surfaceTexture;

    //状态转发
    private PlayerEventRelay eventRelay;

    //播放器
    private PlayerController mediaPlayer;

    //缓存
    private Pair<String, AdValidation> sourceCache;

    //播放器是否已释放
    private volatile boolean isReleased = true;

    //主线程
    private Handler handler = new Handler();


    /**
     * Runs on the first getInstance; the no-argument Handler binds to that thread's Looper, so the
     * first call must come from a thread with one, normally the main thread. Listeners set here
     * stay for the life of the process.
     */
    private VideoPlayerManager() {
        eventRelay = new PlayerEventRelay();
        mediaPlayer = new PlayerController(BaseApplication.getAppContext());
        mediaPlayer.clearRetry(false);

        mediaPlayer.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                // Rendering start and buffering end both count as playing, buffering start as
                // buffering; every info code is reported handled.
                switch (what) {

                    case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        PlayStatsManager.getInstance().onPlayStarted(currentSource);
                        AppLogReporter.getInstance().onPlay();
                        eventRelay.onPlay();
                        break;

                    case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                        PlayStatsManager.getInstance().onPlayResumed(currentSource);
                        eventRelay.onBuffering();
                        PlaybackLogger.getInstance().resetRenderTime();
                        break;

                    case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                        PlayStatsManager.getInstance().onPlayRestarted(currentSource);
                        eventRelay.onPlay();
                        break;
                }
                return true;
            }
        });

        mediaPlayer.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                // Unlike start(), passes true so the task also checks the controller's target
                // state before starting.
                startPlayback(true);
            }
        });


        mediaPlayer.setOnVideoSizeChangedListener(new IMediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(IMediaPlayer iMediaPlayer, int width, int height, int sarNum, int sarDen) {
                eventRelay.onVideoSizeChanged(width, height);
            }
        });


        mediaPlayer.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                PlayStatsManager.getInstance().onPlayPaused(currentSource);
                eventRelay.onComplete();
            }
        });


        mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                eventRelay.onSeekComplete(iMediaPlayer.getCurrentPosition());
            }
        });

        mediaPlayer.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                // The delegate hears the error before release clears it; its answer tells the
                // player whether the error was handled.
                boolean intercept = eventRelay.onError();
                release();
                PlayStatsManager.getInstance().onError();
                return intercept;
            }
        });
    }

    public static VideoPlayerManager getInstance() {
        return InstanceHolder.instance;
    }

    public int getBufferPercentage() {
        // Zero while released, so callers need no guard of their own.
        return isReleased() ? 0 : mediaPlayer.getBufferPercentage();
    }

    public void pause() {
        AppLogReporter.getInstance().onPause();
        if (isReleased) {
            return;
        }
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                mediaPlayer.pause();
            }
        });
        PlayStatsManager.getInstance().pauseTracking();
    }

    public void start() {
        startPlayback(false);
    }

    /**
     * isReleased is checked again inside the task, because release may run between submission and
     * execution.
     */
    private void startPlayback(boolean startWhenPlaying) {
        if (isReleased) {
            return;
        }
        AppLogReporter.getInstance().onVideoStart();
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                if ((startWhenPlaying && mediaPlayer.getTargetState() != 3) ||
                        isReleased) {
                    AppLogReporter.writeLog("start failed, startWhenPlaying = " + startWhenPlaying + " targetState = " + mediaPlayer.getTargetState());
                    return;
                }
                mediaPlayer.start();
            }
        });

        // Runs on the caller's thread right away, even if the task later declines to start.
        PlayStatsManager.getInstance().resumeTracking();
    }

    public void seekTo(final int position) {
        if (isReleased) {
            return;
        }
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                mediaPlayer.seekTo(position);
            }
        });
    }

    public PlayerSession getCurrentSource() {
        if (isReleased) {
            return null;
        }
        return currentSource;
    }

    public void setMuted(final boolean muted) {
        if (isReleased) {
            return;
        }
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                mediaPlayer.setMuted(muted);
            }
        });
    }

    public void play(ServerVideo video, SurfaceTexture surfaceTexture, PlayerCallback callback) throws PlayerErrorException {
        // Starts playing with isLandscape false.
        play(video, surfaceTexture, true, callback, false);
    }

    public void play(ServerVideo video,
                     SurfaceTexture surfaceTexture, boolean startPlaying, PlayerCallback callback) throws PlayerErrorException {
        play(video, surfaceTexture, startPlaying, callback, false);
    }

    /**
     * 播放入口函数
     */
    public void play(ServerVideo video,
                     SurfaceTexture surfaceTexture, boolean startPlaying, PlayerCallback callback, boolean isLandscape)
            throws PlayerErrorException {

        // All preparation, including the blocking source generation, runs on the player thread
        // unless sync mode is on.
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                prepareAndPlay(video, surfaceTexture, startPlaying, callback, isLandscape);
            }
        });
    }

    /**
     * In sync mode the command runs on the caller's thread; otherwise an exception it throws stays
     * in the discarded Future.
     */
    public void runOnPlayerThread(Runnable command) {
        if (PlayerSettings.getInstance().isSyncMode()) {
            command.run();
        } else {
            sExecutor.submit(command);
        }
    }

    private boolean isCurrentSource(PlayerSession source) {
        // Relies on PlayerSession.equals to decide whether the player can be reused.
        return currentSource != null && currentSource.equals(source);
    }

    private void prepareAndPlay(final ServerVideo video, SurfaceTexture surfaceTexture, final boolean startWhenPlaying, final PlayerCallback callback, boolean isLandscape) {

        // The previous session is released before the comparison below; when the new session
        // equals it, the player itself is kept and only rebound.
        if(currentSource != null){
            currentSource.release();
        }
        final PlayerSession playingSession;
        //如果有缓存源就复用
        if (sourceCache != null && video != null && !TextUtils.isEmpty(video.getVideoKey()) &&
                TextUtils.equals(video.getVideoKey(), sourceCache.first)) {
            // Example: cache key "a" and a video with key "a" reuse the cached validation; an
            // empty key never matches.
            playingSession = new PlayerSession(video, sourceCache.second);

        } else {
            playingSession = new PlayerSession(video);
        }

        SocialLogger.log("ffexo", "generateSource begin");
        SocialLogger.flush();

        // Blocks the running thread until the session's source is ready.
        playingSession.generateSource().await();

        SocialLogger.log("ffexo", "generateSource end");

        //播放源校验
        if (!playingSession.isValid() || video == null) {
            SocialLogger.log("ffexo", "generateSource error");
            // On an invalid session or null video the toast and onError are posted to the main
            // thread, and only when a callback exists; player state is left as it was.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        ToastUtil.show("播放出错,数据源异常");
                        if (video != null) {
                            try {
                                String s = video.toJson().toString();
                                SocialLogger.w("ffexo", "source empty:" + s);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        callback.onError();
                    }
                }
            });
            return;
        }

        AppLogReporter.getInstance().onSourceReady(video);

        // Computed before currentSource is replaced, so it compares against the old session.
        final boolean sourceChanged = !isCurrentSource(playingSession);

        final AdValidation adValidation = playingSession.getValidation();
        AdValidation.State adValidationState = adValidation.getState();
        // A valid validation that asks for H5 only reports video info and returns; the player and
        // relay delegate are left untouched.
        if (adValidationState.isValid() && adValidationState.shouldShowH5()) {
            if(callback != null){
                callback.onVideoInfo(adValidation.isVertical(), adValidation.getH5VideoInfo());
            }
            return;
        }

        //释放旧的播放源
        if (sourceChanged) {
            // doRelease sets isReleased, which is cleared again below once the new source is set
            // up.
            doRelease();
            sourceCache = new Pair<>(video.getVideoKey(), playingSession.getValidation());
        }

        currentSource = playingSession;
        this.surfaceTexture = surfaceTexture;
        mediaPlayer.setMuted(startWhenPlaying);

        // Same session: the new surface is bound and playback restarts without preparing again.
        if (!sourceChanged) {
            mediaPlayer.bindSurfaceTexture(surfaceTexture);
            mediaPlayer.start();
            AppLogReporter.getInstance().setDataSource(playingSession.getPlayUrl(), false);
            PlayStatsManager.getInstance().syncDuration();
        } else {
            // When priority is 2 and srcUrl is non-empty, srcUrl goes straight to setDataSource
            // and the data-source log call is skipped.
            if (video.priority == 2 && !TextUtils.isEmpty(video.srcUrl)) {
                mediaPlayer.setDataSource(video.srcUrl);
            } else {
                String source = playingSession.getPlayUrl();
                mediaPlayer.setUri(Uri.parse(source));
                AppLogReporter.getInstance().setDataSource(source, true);
            }
            mediaPlayer.setSurfaceTexture(surfaceTexture);
            mediaPlayer.prepareAndStart();
        }


        PlayStatsManager.getInstance().resumeTracking();
        // Cleared only after the player is set up, so controls issued during preparation return
        // early.
        isReleased = false;
        SocialLogger.log("ffexo", "player singletondo play");

        // The delegate swap runs on the main thread, where relay callbacks are delivered. A new
        // source resets the relay, sending onBuffering at once when the session needs loading and
        // is not preloaded; the same source replays the stored state to the new callback.
        handler.post(new Runnable() {
            @Override
            public void run() {
                eventRelay.setDelegate(callback);
                if (sourceChanged) {
                    SocialLogger.log("ffexo", "player singletondo clear");
                    eventRelay.reset(playingSession.needsLoading() && !playingSession.isPreloaded());
                } else {
                    eventRelay.replayPendingState();
                }
            }
        });
    }

    /**
     * Acts only if the player is playing when the task runs; it clears source and surface but
     * leaves isReleased unset.
     */
    public void stop() {
        AppLogReporter.getInstance().onStop();
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                if (!isReleased && mediaPlayer.isPlaying()) {
                    currentSource = null;
                    surfaceTexture = null;
                    mediaPlayer.stop();
                }
            }
        });
    }

    /**
     * The flag is set on the caller's thread so later calls return early before the player thread
     * runs doRelease; a second release is a no-op.
     */
    public void release() {
        AppLogReporter.getInstance().onRelease();
        if (isReleased) {
            return;
        }
        isReleased = true;
        releaseCurrentSource();
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    doRelease();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The next play of the same key builds its validation afresh.
     */
    public void clearSourceCache() {
        sourceCache = null;
    }

    private void releaseCurrentSource() {
        if (currentSource == null) return;
        currentSource.release();
    }

    /**
     * Clearing the delegate means player events that arrive after release reach no callback.
     */
    private void doRelease() {
        surfaceTexture = null;
        isReleased = true;
        currentSource = null;
        mediaPlayer.release();
        eventRelay.setDelegate(null);
    }

    /**
     * Only the texture currently bound counts; a detach from an older view, after a new texture
     * was bound, is ignored. The player is paused, not released.
     */
    public void onSurfaceDetached(final SurfaceTexture surfaceTexture) {
        runOnPlayerThread(new Runnable() {
            @Override
            public void run() {
                if (surfaceTexture == VideoPlayerManager.this.surfaceTexture) {
                    VideoPlayerManager.this.surfaceTexture = null;
                    if (!isReleased) {
                        mediaPlayer.bindSurfaceTexture(null);
                        mediaPlayer.pause();
                    }
                }
            }
        });
    }

    public int getDuration() {
        return isReleased() ? 0 : mediaPlayer.getDuration();
    }

    public boolean isReleased() {
        return isReleased;
    }

    public boolean isPlaying() {
        return !isReleased && mediaPlayer.isPlaying();
    }

    public boolean canPause() {
        return !isReleased() && mediaPlayer.canPause();
    }

    public int getCurrentPosition() {
        return isReleased() ? 0 : mediaPlayer.getCurrentPosition();
    }

    /**
     * Built on first access through class initialisation, which the JVM runs once and
     * thread-safely.
     */
    static class InstanceHolder {
        public final static VideoPlayerManager instance = new VideoPlayerManager();
    }
}

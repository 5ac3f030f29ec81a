/* Stand-in for ExoPlayer 2.8's SimpleExoPlayer (not served): a player that decodes nothing; it reads its media's header and plays on the clock. */
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * prepare goes to STATE_BUFFERING and reads the source on a loading thread; with its length known
 * the player is READY, reports the picture size and, once playing with a surface, its first
 * rendered frame. While ready and playWhenReady, the position follows SystemClock.uptimeMillis();
 * at the length the player is ENDED. A seek moves the position and is reported processed. A
 * source that fails to load gives onPlayerError and back to IDLE. Every event is delivered on the
 * main looper; those of an earlier prepare are dropped.
 */
public class SimpleExoPlayer implements Player {
    /**
     * Events always go to the main looper; the library uses the looper of the thread that built
     * the player, falling back to the main one.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean loading;
    private long duration = C.TIME_UNSET;
    private int width;
    private int height;
    private long basePosition;
    private long startedAt;
    private int bufferedPercentage;
    private float volume = 1f;
    private Surface surface;
    private boolean firstFrameRendered;
    private int generation;
    private boolean released;

    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            if (state == STATE_READY && playWhenReady) {
                basePosition = duration;
                setState(STATE_ENDED);
            }
        }
    };

    protected SimpleExoPlayer(Context context) {
    }

    public void prepare(final MediaSource mediaSource) {
        final int gen = ++generation;
        handler.removeCallbacks(endTask);
        basePosition = 0;
        duration = C.TIME_UNSET;
        bufferedPercentage = 0;
        firstFrameRendered = false;
        setLoading(true);
        setState(STATE_BUFFERING);
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaSource.MediaInfo info = null;
                IOException error = null;
                try {
                    info = mediaSource.load(new MediaSource.LoadListener() {
                        @Override
                        public void onBytesLoaded(final long loaded, final long total) {
                            // Buffering is the share of bytes read; the library derives it from
                            // the buffered position over the duration.
                            final int percent = total <= 0 ? 0 : (int) (loaded * 100 / total);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (gen == generation) {
                                        bufferedPercentage = percent;
                                    }
                                }
                            });
                        }
                    });
                } catch (IOException e) {
                    error = e;
                } catch (RuntimeException e) {
                    error = new IOException(e);
                }
                final MediaSource.MediaInfo loaded = info;
                final IOException failure = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (gen != generation || released) {
                            return;
                        }
                        if (failure != null) {
                            onLoadFailed(failure);
                        } else {
                            onLoaded(loaded);
                        }
                    }
                });
            }
        }, "ExoPlayer:Loader");
        loader.start();
    }

    private void onLoaded(MediaSource.MediaInfo info) {
        duration = info.durationMs;
        width = info.width;
        height = info.height;
        bufferedPercentage = 100;
        setLoading(false);
        if (basePosition > duration) {
            basePosition = duration;
        }
        startedAt = SystemClock.uptimeMillis();
        // READY comes only once the whole file is read; the library is ready as soon as enough is
        // buffered to start.
        setState(STATE_READY);
        if (width > 0 && height > 0) {
            for (VideoListener listener : videoListeners) {
                // Rotation 0 and pixel ratio 1 are fixed; the library passes the values of the
                // video's format.
                listener.onVideoSizeChanged(width, height, 0, 1f);
            }
        }
        scheduleEnd();
        renderFirstFrameIfDue();
    }

    private void onLoadFailed(IOException error) {
        setLoading(false);
        setState(STATE_IDLE);
        ExoPlaybackException exception = ExoPlaybackException.createForSource(error);
        for (EventListener listener : listeners) {
            listener.onPlayerError(exception);
        }
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    public void removeVideoListener(VideoListener listener) {
        videoListeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) {
            return;
        }
        basePosition = getCurrentPosition();
        startedAt = SystemClock.uptimeMillis();
        this.playWhenReady = playWhenReady;
        scheduleEnd();
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
        renderFirstFrameIfDue();
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public boolean isLoading() {
        return loading;
    }

    @Override
    public void seekTo(long positionMs) {
        long target = Math.max(0, positionMs);
        if (duration != C.TIME_UNSET) {
            target = Math.min(target, duration);
        }
        basePosition = target;
        startedAt = SystemClock.uptimeMillis();
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        }
        scheduleEnd();
        final int gen = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation || released) {
                    return;
                }
                for (EventListener listener : listeners) {
                    listener.onSeekProcessed();
                }
            }
        });
    }

    @Override
    public long getDuration() {
        return duration;
    }

    @Override
    public long getCurrentPosition() {
        if (state != STATE_READY || !playWhenReady) {
            return basePosition;
        }
        long position = basePosition + SystemClock.uptimeMillis() - startedAt;
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    @Override
    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public void setVideoSurface(Surface surface) {
        this.surface = surface;
        renderFirstFrameIfDue();
    }

    public void clearVideoSurface() {
        surface = null;
    }

    /**
     * No sound is produced; the volume is only kept.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void stop() {
        generation++;
        handler.removeCallbacks(endTask);
        setLoading(false);
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        generation++;
        released = true;
        handler.removeCallbacks(endTask);
        listeners.clear();
        videoListeners.clear();
        surface = null;
        state = STATE_IDLE;
    }

    private void setLoading(boolean loading) {
        if (this.loading == loading) {
            return;
        }
        this.loading = loading;
        for (EventListener listener : listeners) {
            listener.onLoadingChanged(loading);
        }
    }

    private void setState(int state) {
        if (this.state == state) {
            return;
        }
        if (state == STATE_READY) {
            startedAt = SystemClock.uptimeMillis();
        } else {
            basePosition = getCurrentPosition();
        }
        this.state = state;
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        if (state == STATE_READY && playWhenReady && duration != C.TIME_UNSET) {
            handler.postDelayed(endTask, Math.max(0, duration - getCurrentPosition()));
        }
    }

    private void renderFirstFrameIfDue() {
        if (firstFrameRendered || surface == null || state != STATE_READY || !playWhenReady) {
            return;
        }
        firstFrameRendered = true;
        final int gen = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (gen != generation || released) {
                    return;
                }
                for (VideoListener listener : videoListeners) {
                    listener.onRenderedFirstFrame();
                }
            }
        });
    }
}

/* Stand-in engine behind IjkMediaPlayer and IjkExoMediaPlayer (ijkplayer's FFmpeg engine and ExoPlayer are not served and are not rebuilt): it decodes nothing and plays on the clock. */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.File;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

/**
 * A player that moves through the states of a real one without producing sound or pictures.
 * prepareAsync reads the length and picture size of the source with MediaMetadataRetriever; a
 * local file that does not exist fails with MEDIA_ERROR_UNKNOWN. While started, the position
 * follows SystemClock.uptimeMillis() times the speed, and playback completes when it reaches the
 * length. A source whose length cannot be read plays until it is paused, stopped or released.
 * Every callback is posted to the main looper; callbacks still queued when the player is reset or
 * released are dropped.
 */
abstract class SimulatedMediaPlayer extends AbstractMediaPlayer {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_STARTED = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_ERROR = 7;
    private static final int STATE_RELEASED = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    /**
     * Raised by reset and release, so that a callback posted before them finds it changed.
     */
    private int generation;
    private Context context;
    private Uri uri;
    private IMediaDataSource mediaDataSource;
    private long duration;
    private int videoWidth;
    private int videoHeight;
    private long basePosition;
    private long startedAt;
    private float speed = 1f;
    private boolean hasSurface;
    private boolean renderingStarted;

    private final Runnable completionTask = new Runnable() {
        @Override
        public void run() {
            synchronized (SimulatedMediaPlayer.this) {
                if (state != STATE_STARTED) {
                    return;
                }
                basePosition = duration;
                state = STATE_COMPLETED;
            }
            notifyOnCompletion();
        }
    };

    @Override
    public synchronized void setDisplay(SurfaceHolder sh) {
        // Only whether a display exists is kept and nothing is ever drawn, unlike ijkplayer, which
        // renders the video frames onto the holder's surface.
        hasSurface = sh != null;
        postRenderingStartIfDue();
    }

    @Override
    public synchronized void setSurface(Surface surface) {
        hasSurface = surface != null;
        postRenderingStartIfDue();
    }

    @Override
    public synchronized void setDataSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
        this.mediaDataSource = null;
    }

    @Override
    public synchronized void setDataSource(IMediaDataSource mediaDataSource) {
        this.uri = null;
        this.mediaDataSource = mediaDataSource;
    }

    @Override
    public synchronized void prepareAsync() {
        if (uri == null && mediaDataSource == null) {
            throw new IllegalStateException("prepareAsync called without a data source");
        }
        state = STATE_PREPARING;
        basePosition = 0;
        renderingStarted = false;
        // The source is read on the calling thread, so for an http or https source prepareAsync
        // can block while the metadata is fetched, unlike ijkplayer, which prepares on its own
        // threads and returns at once.
        final boolean readable = readSource();
        final int gen = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                int width;
                int height;
                synchronized (SimulatedMediaPlayer.this) {
                    if (gen != generation || state != STATE_PREPARING) {
                        return;
                    }
                    state = readable ? STATE_PREPARED : STATE_ERROR;
                    width = videoWidth;
                    height = videoHeight;
                }
                if (!readable) {
                    // As with android.media.MediaPlayer, an error nobody handles ends playback.
                    if (!notifyOnError(MEDIA_ERROR_UNKNOWN, 0)) {
                        notifyOnCompletion();
                    }
                    return;
                }
                if (width > 0 && height > 0) {
                    // The sample aspect ratio is always 1:1 here, unlike ijkplayer, which reports
                    // the stream's own ratio; this class also never sends a buffering update.
                    notifyOnVideoSizeChanged(width, height, 1, 1);
                }
                notifyOnPrepared();
            }
        });
    }

    /**
     * Reads the length and picture size of the source; a source that cannot be read keeps them at
     * 0. Returns false only for a local file that does not exist.
     */
    private boolean readSource() {
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        if (uri == null) {
            return true;
        }
        String scheme = uri.getScheme();
        boolean local = scheme == null || "file".equals(scheme);
        if (local && (uri.getPath() == null || !new File(uri.getPath()).isFile())) {
            return false;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (local) {
                retriever.setDataSource(uri.getPath());
            } else if ("http".equals(scheme) || "https".equals(scheme)) {
                retriever.setDataSource(uri.toString(), new HashMap<String, String>());
            } else {
                retriever.setDataSource(context, uri);
            }
            duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            videoWidth = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            videoHeight = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (RuntimeException e) {
            // Unreadable: the length stays unknown.
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        return true;
    }

    private static long parse(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return Math.max(0, Long.parseLong(value.trim()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public synchronized void start() {
        if (state != STATE_PREPARED && state != STATE_PAUSED && state != STATE_COMPLETED) {
            return;
        }
        if (state == STATE_COMPLETED) {
            basePosition = 0;
        }
        state = STATE_STARTED;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        postRenderingStartIfDue();
    }

    @Override
    public synchronized void pause() {
        if (state == STATE_STARTED) {
            basePosition = position();
            state = STATE_PAUSED;
            handler.removeCallbacks(completionTask);
        }
    }

    @Override
    public synchronized void stop() {
        if (state == STATE_PREPARED || state == STATE_STARTED || state == STATE_PAUSED
                || state == STATE_COMPLETED) {
            basePosition = position();
            state = STATE_STOPPED;
            handler.removeCallbacks(completionTask);
        }
    }

    /**
     * The flag is ignored here, so the screen is never kept on, unlike ijkplayer, which keeps the
     * display's surface holder awake while playing.
     */
    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public synchronized boolean isPlaying() {
        return state == STATE_STARTED;
    }

    @Override
    public synchronized void seekTo(long msec) {
        if (state != STATE_PREPARED && state != STATE_STARTED && state != STATE_PAUSED
                && state != STATE_COMPLETED) {
            return;
        }
        long target = Math.max(0, msec);
        if (duration > 0) {
            target = Math.min(target, duration);
        }
        basePosition = target;
        if (state == STATE_COMPLETED) {
            // A start after this seek resumes from the new position instead of from 0.
            state = STATE_PAUSED;
        }
        if (state == STATE_STARTED) {
            startedAt = SystemClock.uptimeMillis();
            scheduleCompletion();
        }
        final int gen = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SimulatedMediaPlayer.this) {
                    if (gen != generation) {
                        return;
                    }
                }
                notifyOnSeekComplete();
            }
        });
    }

    @Override
    public synchronized long getCurrentPosition() {
        return position();
    }

    @Override
    public synchronized long getDuration() {
        return duration;
    }

    @Override
    public synchronized void release() {
        reset();
        state = STATE_RELEASED;
        hasSurface = false;
        resetListeners();
    }

    @Override
    public synchronized void reset() {
        generation++;
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        context = null;
        uri = null;
        mediaDataSource = null;
        duration = 0;
        videoWidth = 0;
        videoHeight = 0;
        basePosition = 0;
        renderingStarted = false;
    }

    /**
     * No sound is produced, so the volume has nothing to act on.
     */
    @Override
    public void setVolume(float leftVolume, float rightVolume) {
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    /**
     * Changes how fast the position moves from now on; 1 is normal speed.
     */
    protected synchronized void setPlaybackSpeed(float speed) {
        if (state == STATE_STARTED) {
            basePosition = position();
            startedAt = SystemClock.uptimeMillis();
        }
        this.speed = speed;
        if (state == STATE_STARTED) {
            scheduleCompletion();
        }
    }

    private long position() {
        if (state != STATE_STARTED) {
            return basePosition;
        }
        long position = basePosition + (long) ((SystemClock.uptimeMillis() - startedAt) * speed);
        return duration > 0 ? Math.min(position, duration) : position;
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completionTask);
        if (duration > 0 && speed > 0) {
            long delay = (long) Math.ceil((duration - basePosition) / speed);
            handler.postDelayed(completionTask, Math.max(0, delay));
        }
    }

    /**
     * The first start after a prepare with a surface attached reports the first rendered frame.
     */
    private void postRenderingStartIfDue() {
        if (state != STATE_STARTED || !hasSurface || renderingStarted) {
            return;
        }
        renderingStarted = true;
        final int gen = generation;
        handler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (SimulatedMediaPlayer.this) {
                    if (gen != generation) {
                        return;
                    }
                }
                notifyOnInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
            }
        });
    }
}

/*
 * Forwards player callbacks to a replaceable delegate while remembering the last video size and
 * whether playback errored, buffered or played. reset clears that memory for a new stream, and
 * replayPendingState repeats it to a delegate that takes over the same stream.
 */
package unnamed;

import cn.galbelor.zyspeed.background.data.ServerVideo;

/**
 * PlayerCallback 状态转发
 */

public class PlayerEventRelay implements PlayerCallback {

    private int width;
    private int height;
    private boolean isBuffering;
    private boolean wasPlaying;
    private boolean errorReported;
    private boolean hasVideoSize;

    private PlayerCallback delegate;

    public void setDelegate(PlayerCallback delegate) {
        this.delegate = delegate;
    }

    /**
     * With firstStart the delegate gets onBuffering at once, so it can show loading before the
     * player reports anything.
     */
    public void reset(boolean firstStart) {
        errorReported = false;
        wasPlaying = isBuffering = false;
        width = height = 0;
        hasVideoSize = false;
        hasVideoSize = false;
        if (firstStart) {
            onBuffering();
        }
    }

    /**
     * Replays size first, then at most one state: error beats buffering, buffering beats playing.
     * Example: after onPlay then onBuffering both flags are true, so only onBuffering is replayed.
     */
    public void replayPendingState() {
        if (hasVideoSize) {
            onVideoSizeChanged(width, height);
        }
        if (errorReported) {
            onError();
        } else if (isBuffering) {
            onBuffering();
        } else if (wasPlaying) {
            onPlay();
        }
    }

    @Override
    public void onVideoInfo(boolean isVerticalVideo, ServerVideo.H5VideoInfo videoInfo) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        this.width = width;
        this.height = height;
        hasVideoSize = true;
        if (delegate != null) {
            delegate.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onPlay() {
        wasPlaying = true;
        isBuffering = false;
        if (delegate != null) {
            delegate.onPlay();
        }
    }

    @Override
    public void onBuffering() {
        isBuffering = true;
        if (delegate != null) {
            delegate.onBuffering();
        }
    }

    /**
     * Returns false when no delegate is set.
     */
    @Override
    public boolean onError() {
        errorReported = true;
        return delegate != null && delegate.onError();
    }

    @Override
    public void onComplete() {
        if (delegate != null) {
            delegate.onComplete();
        }
    }

    @Override
    public void onSeekComplete(long position) {
        if (delegate != null) {
            delegate.onSeekComplete(position);
        }
    }
}

/*
 * Extends VideoPlayer with aliases under the names the dubbing screens call, forwarding listeners,
 * the surface and the play state straight to it. It also adds a loop: a listener registered in the
 * constructor seeks back to 0 whenever playback reaches STATE_ENDED while looping is on. Scale
 * mode, seek parameters and the two track volumes are kept in fields of this class.
 */
package unnamed;

import android.content.Context;
import android.view.Surface;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SeekParameters;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * The dubbing screens' player: the video pages' player with the calls the dubbing screens make
 * under their own names, plus looping and a volume per sound track (0 the original, 1 the dub).
 */
public class DubPlayer extends VideoPlayer {
    /**
     * Index 0 is the original sound and 1 the dub. Both start at full volume, 1.
     */
    private final float[] trackVolumes = {1f, 1f};
    private int scaleMode;
    private SeekParameters seekMode = SeekParameters.DEFAULT;
    private boolean looping;

    public DubPlayer(Context context) {
        super(context);
        // The listener is registered at construction, so looping needs no setup beyond
        // setLooping(true).
        addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Seeking to 0 leaves the ended state, and playWhenReady is unchanged, so a
                // playing video resumes from the start. With looping off, the player stays ended.
                if (looping && playbackState == Player.STATE_ENDED) {
                    seekTo(0);
                }
            }
        });
    }

    /**
     * How the picture is scaled to its surface (a C.VIDEO_SCALING_MODE_ value).
     */
    public void setScaleMode(int mode) {
        scaleMode = mode;
    }

    public void setRendererMode(int mode) {
        // Same as setScaleMode; the mode is stored in the same field.
        setScaleMode(mode);
    }

    public void setSeekMode(SeekParameters seekMode) {
        this.seekMode = seekMode;
    }

    /**
     * When on, the end of the media starts it again from 0.
     */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setTrackVolume(int track, float volume) {
        // Indices other than 0 and 1 are ignored without error. For example, setTrackVolume(2,
        // 0.5f) changes nothing.
        if (track >= 0 && track < trackVolumes.length) {
            trackVolumes[track] = volume;
        }
    }

    /**
     * addEventListener, addPlayerListener and addStateListener are the same call under three
     * names. Each one adds the listener to the player's list.
     */
    public void addEventListener(Player.EventListener listener) {
        addListener(listener);
    }

    public void addPlayerListener(Player.EventListener listener) {
        addListener(listener);
    }

    public void addStateListener(Player.EventListener listener) {
        addListener(listener);
    }

    public void addVideoSizeListener(VideoListener listener) {
        addVideoListener(listener);
    }

    public void setVideoSurface(Surface surface) {
        setSurface(surface);
    }

    public boolean isPlayWhenReady() {
        return getPlayWhenReady();
    }
}

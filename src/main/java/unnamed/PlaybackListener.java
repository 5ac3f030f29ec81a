/*
 * A single callback that receives the whole current PlaybackInfo rather than just the part that
 * changed.
 */
package unnamed;

/**
 * Told by VoicePlayer whenever the state, position or buffering of the voice changes.
 */
public interface PlaybackListener {
    void onPlaybackChanged(PlaybackInfo playback);
}

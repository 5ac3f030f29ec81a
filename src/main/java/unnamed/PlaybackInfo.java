/*
 * A plain holder with public fields and no logic of its own; it holds whatever values VoicePlayer
 * last wrote.
 */
package unnamed;

/**
 * What VoicePlayer is playing and where it is. Callers set pid, url and duration before
 * VoicePlayer.start; VoicePlayer keeps state, position and buffering up to date.
 */
public class PlaybackInfo {
    /**
     * The post the voice belongs to.
     */
    public long pid;
    public String url;
    /**
     * 0 stopped or finished, 1 playing, 2 paused or stalled.
     */
    public int state;
    /**
     * Both in milliseconds.
     */
    public long position;
    public long duration;
    /**
     * True while playback waits for data.
     */
    public boolean buffering;
}

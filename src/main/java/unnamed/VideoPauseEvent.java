/*
 * Value object for subscribers: paused true asks to pause, false to go on.
 */
package unnamed;

/**
 * EventBus event: the video playing now should pause (paused) or go on.
 */
public class VideoPauseEvent {
    public final boolean paused;

    public VideoPauseEvent(boolean paused) {
        this.paused = paused;
    }
}

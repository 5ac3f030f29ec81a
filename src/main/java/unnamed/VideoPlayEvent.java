/*
 * VideoEvent named "play". The caller fills the public fields before passing the event to
 * VideoEventReporter; nothing here checks their units or ranges.
 */
package unnamed;

/**
 * A play of a video, sent when it ends: when it started, how long it played of how long, its
 * stalls and first buffering, and the source it played from.
 */
public class VideoPlayEvent extends VideoEvent {
    public long startTime;
    public long playDuration;
    public long videoDuration;
    public long ownerId;
    public String source;
    public long tid;
    public long firstBufferingTime;
    public int lagCount;
    public String sourceType;
    public int status;
    /** How the page was left (exit mode); 0 when not known. */
    public int mode;

    public VideoPlayEvent(String tag) {
        super(tag, "play");
    }
}

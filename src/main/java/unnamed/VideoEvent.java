/*
 * Base record of a video statistics event: subclasses fix the event name through the constructor,
 * and callers fill the ids before handing it to VideoEventReporter.
 */
package unnamed;

/**
 * An event of a video's play for the video statistics: the page it happened on (tag), the video
 * and the post or comment it belongs to. reported is set once it went to the server.
 */
public class VideoEvent {
    public final String tag;
    /** What the event is: "play", "error" or "h5_source". */
    public String event;
    public long videoId;
    public long pid;
    public long rid;
    public long parentCommentId;
    public transient boolean reported;

    public VideoEvent(String tag, String event) {
        this.tag = tag;
        this.event = event;
    }
}

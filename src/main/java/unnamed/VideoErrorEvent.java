/*
 * Holds one failed video play as an "error" event; the caller fills the public fields after
 * construction.
 */
package unnamed;

/**
 * A failure to play a video: its kind (type, desc), the comment's status and the source tried.
 */
public class VideoErrorEvent extends VideoEvent {
    public int type;
    public String desc;
    public int status;
    public int commentStatus;
    public String sourceType;

    public VideoErrorEvent(String tag) {
        super(tag, "error");
    }
}

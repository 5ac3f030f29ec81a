/*
 * Passes the tag and h5_source to VideoEvent; videoSource stays null until a sender sets it.
 */
package unnamed;

/**
 * The H5 video of the media with this tag has a playable source (videoSource); also an EventBus
 * event.
 */
public class H5VideoSourceEvent extends VideoEvent {
    public String videoSource;

    public H5VideoSourceEvent(String tag) {
        super(tag, "h5_source");
    }
}

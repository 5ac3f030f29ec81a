package unnamed;

/**
 * EventBus event: the H5 video of the media with this tag has a playable source.
 */
public class H5VideoSourceEvent {
    public final String tag;

    public H5VideoSourceEvent(String tag) {
        this.tag = tag;
    }
}

/*
 * Carries a video id and like type to EventBus subscribers.
 */
package unnamed;

/**
 * Posted on the EventBus when the current member cancels a like (type 1) or a dislike (type 2) of
 * a video, so that screens showing the video update.
 */
public class LikeEvent {
    public final long vid;
    public final int likeType;

    public LikeEvent(long vid, int likeType) {
        this.vid = vid;
        this.likeType = likeType;
    }
}

/*
 * Wraps the picked FaceItem in a final field for subscribers to read.
 */
package unnamed;

/**
 * Posted on the EventBus when a face is picked in the face pages.
 */
public class FaceClickEvent {
    public final FaceItem face;

    public FaceClickEvent(FaceItem face) {
        this.face = face;
    }
}

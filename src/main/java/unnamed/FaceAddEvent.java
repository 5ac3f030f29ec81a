/*
 * Immutable: editable is final and is set once in the constructor.
 */
package unnamed;

/**
 * Posted on the EventBus when the add tile of the face pages is tapped; editable tells the
 * editing page's tile from the picker's.
 */
public class FaceAddEvent {
    public final boolean editable;

    public FaceAddEvent(boolean editable) {
        this.editable = editable;
    }
}

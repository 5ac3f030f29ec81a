package unnamed;

/**
 * Posted on the EventBus when the member's own faces changed, so the face pages load them again.
 */
public class FaceReloadEvent {
}

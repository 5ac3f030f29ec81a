package unnamed;

/**
 * EventBus event that carries nothing; no one posts it.
 */
public class EmptyEvent {
}

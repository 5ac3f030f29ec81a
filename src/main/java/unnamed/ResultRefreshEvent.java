package unnamed;

/**
 * Posted when a screen opened for a result came back with one that changes the feeds.
 */
public class ResultRefreshEvent {
}

package unnamed;

/**
 * Only groups the two interfaces below; it holds no state.
 */
public class Callbacks {

    // Callback for querying the timing information.
    public interface TimeSource {
        long getTimeUs();
    }

    // Callback for notifying certain error during the operation.
    public interface ErrorCallback {
        void onError(Throwable error);
    }
}

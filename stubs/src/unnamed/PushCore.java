/* Stand-in for the push SDK's core (not served): init only marks the SDK as started. */
package unnamed;

/**
 * The push SDK's core, started once before any provider is registered.
 */
public class PushCore {
    private static final PushCore instance = new PushCore();
    private boolean started;

    public static PushCore getInstance() {
        return instance;
    }

    public synchronized void init() {
        started = true;
    }

    synchronized boolean isStarted() {
        return started;
    }
}

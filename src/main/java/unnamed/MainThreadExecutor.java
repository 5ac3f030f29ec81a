/*
 * Abstract hook for posting work to, and detecting, the main thread.
 */
package unnamed;

public abstract class MainThreadExecutor {

    public abstract void runOnUiThread(final Runnable action);

    public abstract void post(final Runnable action);

    public abstract boolean isMainThread();
}

/*
 * A MainThreadExecutor backed by a Handler on the main looper. runOnUiThread runs the action
 * inline when it is already on the main thread, while post always queues it.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main looper through a Handler.
 */
public class DefaultMainThreadExecutor extends MainThreadExecutor {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void runOnUiThread(Runnable action) {
        if (isMainThread()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    @Override
    public void post(Runnable action) {
        // Always queued, even from the main thread, so the action runs after the current message
        // has finished.
        handler.post(action);
    }

    @Override
    public boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}

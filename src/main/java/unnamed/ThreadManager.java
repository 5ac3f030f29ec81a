/*
 * Process-wide singleton that forwards main-thread and background work to a MainThreadExecutor
 * delegate, initially a DefaultMainThreadExecutor. Two static Executor adapters wrap runOnUiThread
 * and post, so code that expects an Executor can use it.
 */
package unnamed;

import java.util.concurrent.Executor;

public class ThreadManager extends MainThreadExecutor {
    private static volatile ThreadManager instance = null;
    private static final Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            ThreadManager.getInstance().runOnUiThread(command);

        }
    };
    /**
     * Each execute looks up the singleton at call time, so it reaches the delegate the instance
     * holds at that moment.
     */
    private static final Executor backgroundExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            ThreadManager.getInstance().post(command);
        }
    };

    private MainThreadExecutor defaultDelegate;

    private MainThreadExecutor delegate;

    private ThreadManager() {

        // Default impl
        defaultDelegate = new DefaultMainThreadExecutor();

        delegate = defaultDelegate;
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked fast path see only a fully
     * constructed instance, and the second check inside the lock stops two threads from both
     * creating one.
     */
    public static ThreadManager getInstance() {
        if (null != instance) {
            return instance;
        }
        synchronized (ThreadManager.class) {
            if (null == instance)
                instance = new ThreadManager();
            return instance;
        }
    }

    @Override
    public void post(Runnable runnable) {
        delegate.post(runnable);
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        delegate.runOnUiThread(runnable);
    }

    @Override
    public boolean isMainThread() {
        return delegate.isMainThread();
    }

    public Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }
}

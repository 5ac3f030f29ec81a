/*
 * Holds one shared queue of tasks; add and the copy in onPause both lock the instance, so tasks
 * can be queued from any thread.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Work to run once, when the next activity pauses.
 */
public class PauseTaskManager {
    private static final PauseTaskManager instance = new PauseTaskManager();

    private final List<Runnable> tasks = new ArrayList<>();

    public static PauseTaskManager getInstance() {
        return instance;
    }

    public synchronized void add(Runnable task) {
        tasks.add(task);
    }

    /**
     * Runs the queued tasks in the order they were added and empties the queue.
     */
    public void onPause() {
        List<Runnable> pending;
        synchronized (this) {
            // The queue is copied and cleared under the lock and run outside it. A task that calls
            // add therefore queues for the next pause rather than this one, and no lock is held
            // while tasks run.
            pending = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : pending) {
            task.run();
        }
    }
}

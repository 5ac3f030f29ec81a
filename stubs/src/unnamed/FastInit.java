/* Stand-in for the start-up acceleration SDK (not served): run only notes that start-up init has finished. */
package unnamed;

import android.os.SystemClock;

/**
 * Marks the end of the app's start-up initialization.
 */
public class FastInit {
    private static long finishedAt;

    public static void run() {
        finishedAt = SystemClock.elapsedRealtime();
    }
}

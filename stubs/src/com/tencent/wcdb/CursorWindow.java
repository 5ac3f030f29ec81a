/* Stand-in for WCDB's CursorWindow (not served): keeps the window size asked for; the app's databases use the platform SQLite. */
package com.tencent.wcdb;

/**
 * Size of the memory window WCDB cursors read rows into.
 */
public class CursorWindow {
    private static int windowSize = 2 * 1024 * 1024;

    /**
     * Sets the window size in bytes and returns the previous one.
     */
    public static synchronized int windowSize(int size) {
        int previous = windowSize;
        // Only stored here; in WCDB, new cursor windows take this size.
        windowSize = size;
        return previous;
    }
}

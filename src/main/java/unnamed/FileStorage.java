/*
 * Asks StorageManager for the log folder and the crash folder once, at app start, so both are set
 * up early.
 */
package unnamed;

/**
 * Sets up the app's file storage at start: the log and crash folders exist from then on, so
 * writers and the log upload in the settings find them.
 */
public class FileStorage {

    public static void init() {
        StorageManager.getInstance().getDirectory("log");
        StorageManager.getInstance().getDirectory("crash");
    }
}

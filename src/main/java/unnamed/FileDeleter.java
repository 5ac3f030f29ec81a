/*
 * Deletes a file, or a folder tree depth-first, and throws at the first entry that remains.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Deletes files and folders with what they hold.
 */
public class FileDeleter {
    public static void delete(File file) throws IOException {
        // listFiles is null for a plain file, so only folders recurse. The children go first
        // because a folder must be empty before it can be deleted.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (file.exists() && !file.delete()) {
            throw new IOException("cannot delete " + file);
        }
    }
}

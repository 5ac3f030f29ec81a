/*
 * Folder creation and recursive deletion that throw IOException instead of returning false, and
 * accept a folder made or removed in the meantime.
 */
package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * File operations that report failure by throwing instead of returning false.
 */
public class FileUtils {

    /**
     * Creates the folder and any missing parents. An existing folder is fine; an existing file of
     * that name, or a folder that cannot be made, throws.
     */
    public static void mkdirs(File dir) throws IOException {
        if (dir.isDirectory()) {
            return;
        }
        // mkdirs also returns false when another thread made the folder first. The second check
        // keeps that case from throwing.
        if (!dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("cannot create folder " + dir);
        }
    }

    /**
     * Deletes the file, or a folder with everything in it. A missing file is fine; anything left
     * behind throws.
     */
    public static void deleteFile(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        // Checking exists after a failed delete lets an entry that vanished in the meantime pass.
        if (!file.delete() && file.exists()) {
            throw new IOException("cannot delete " + file);
        }
    }
}

/*
 * Streams one file's bytes into another in 16 KB chunks.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileHelper {

    /**
     * Copies the file's bytes to target, replacing what target held.
     */
    public static void copyFile(File source, File target) throws IOException {
        // Both streams close even on failure. Opening target truncates it before anything is read,
        // so source and target must be different files.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[16 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}

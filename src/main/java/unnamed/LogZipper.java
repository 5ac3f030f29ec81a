/*
 * Recursively copies each folder's files into a zip, naming every entry by its path under the
 * folder.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs log folders into one zip archive.
 */
public class LogZipper {

    /**
     * Writes zipFile with the files of each folder under the folder's name ("log/app.log"...).
     * Missing folders are skipped. A failure is thrown as a RuntimeException, so that it reaches
     * an Rx chain's onError.
     */
    public static void zip(File zipFile, File... dirs) {
        // The stream is closed even when writing fails. An existing zipFile is overwritten.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (File dir : dirs) {
                if (dir != null && dir.isDirectory()) {
                    add(out, dir, dir.getName());
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        // listFiles returns null for a plain file, so that branch copies it. An empty folder
        // yields no entry.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                add(out, child, name + "/" + child.getName());
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the file.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
        out.closeEntry();
    }
}

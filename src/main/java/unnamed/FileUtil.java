/*
 * Reads and writes JSON objects as whole files in a given charset, and copies a stream into a
 * file. Reading and writing swallow their failures; copy throws them.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON files on disk.
 */
public class FileUtil {

    public static boolean exists(String path) {
        // Null, or a path naming a folder, gives false.
        return path != null && new File(path).isFile();
    }

    /**
     * Null when the file is missing, unreadable or not a JSON object.
     */
    public static JSONObject readJson(File file, String charset) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                // The array is sized to the file's length when the file is opened. The loop below
                // handles reads that return fewer bytes than asked.
                byte[] data = new byte[(int) file.length()];
                int read = 0;
                while (read < data.length) {
                    int n = in.read(data, read, data.length - read);
                    if (n < 0) {
                        // The file got shorter after its length was taken, so only the bytes
                        // actually read are decoded.
                        break;
                    }
                    read += n;
                }
                // An unknown charset name throws UnsupportedEncodingException, which is an
                // IOException, so it also ends in null.
                return new JSONObject(new String(data, 0, read, charset));
            } finally {
                in.close();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Failures are printed; the file may then be missing or partly written.
     */
    public static void writeJson(JSONObject json, File file, String charset) {
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) {
                // Missing folders are made first. If mkdirs fails, that shows up as the
                // FileOutputStream below failing.
                parent.mkdirs();
            }
            OutputStream out = new FileOutputStream(file);
            try {
                // An unknown charset fails here, after the file has already been opened and
                // emptied.
                out.write(json.toString().getBytes(charset));
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the stream into the file and closes the stream.
     */
    public static void copy(InputStream in, File file) throws IOException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            // The input stream is closed even when opening or writing the file fails, so the
            // caller gives up the stream in every case.
            in.close();
        }
    }
}

/*
 * Falls back to an absolute-path load from the app's native library directory when the system
 * search fails.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/**
 * Loads a native library by its short name ("foo" for libfoo.so).
 */
public class NativeLibLoader {

    /**
     * Tries the system search path first, then the app's own native library folder; when neither
     * has it, the first UnsatisfiedLinkError is thrown.
     */
    public static void loadLibrary(Context context, String libName) throws UnsatisfiedLinkError, SecurityException {
        try {
            System.loadLibrary(libName);
        } catch (UnsatisfiedLinkError e) {
            String dir = context.getApplicationInfo().nativeLibraryDir;
            File file = dir == null ? null : new File(dir, System.mapLibraryName(libName));
            if (file == null || !file.isFile()) {
                // The original error is rethrown, not a new one about the fallback file.
                throw e;
            }
            // A file that exists but cannot be linked makes this throw its own
            // UnsatisfiedLinkError.
            System.load(file.getAbsolutePath());
        }
    }
}

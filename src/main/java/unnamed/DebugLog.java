/*
 * Static wrappers over android.util.Log that write under the fixed TAG or under a given tag.
 * Several names are aliases at the same level: d and log at debug; i, info and trace at info.
 */
package unnamed;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug logging to logcat.
 */
public class DebugLog {
    private static final String TAG = "zyspeed";

    public static void d(String msg) {
        // String.valueOf makes a null message print as the text null.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, String detail) {
        // msg and detail are joined with no separator, e.g. (t, "a", "b") logs "ab"; a null part
        // prints as null.
        Log.i(tag, msg + detail);
    }

    public static void log(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /**
     * A state that should not happen, logged as a warning.
     */
    public static void report(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    /**
     * The message with the details after it, space separated.
     */
    public static void info(String tag, String msg, Object... details) {
        // msg must be non-null here, because the StringBuilder is built from it directly. For
        // example, info(t, "load", 3, true) logs "load 3 true".
        StringBuilder sb = new StringBuilder(msg);
        for (Object detail : details) {
            sb.append(' ').append(detail);
        }
        info(tag, sb.toString());
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable e) {
        Log.e(tag, msg, e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "error", e);
    }

    public static void logException(Throwable e) {
        // Logged at warning level with the stack trace but no message text.
        Log.w(TAG, e);
    }

    public static void logException(String tag, Throwable e) {
        Log.w(tag, e);
    }

    public static String getStackTraceString(Throwable e) {
        if (e == null) {
            // A null throwable gives an empty string instead of throwing.
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    public static void trace(String tag, String msg) {
        i(tag, msg);
    }

    public static void error(String tag, Throwable e) {
        error(tag, e.getMessage(), e);
    }
}

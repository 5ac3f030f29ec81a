/*
 * Forwards every call straight to android.util.Log, grouped by level: log and info at info, trace
 * and the String and JSON forms of t at verbose, and w, warn, logError and t with a throwable at
 * warn.
 */
package unnamed;

import android.util.Log;
import org.json.JSONObject;

/**
 * Logging facade for the app's runtime log.
 */
public class SocialLogger {

    public static void log(String tag, CharSequence msg) {
        // String.valueOf turns a null message into the text "null".
        Log.i(tag, String.valueOf(msg));
    }

    public static void trace(String tag, String msg) {
        Log.v(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, Throwable e) {
        Log.w(tag, e);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, Throwable e) {
        Log.w(tag, e);
    }

    public static void flush() {
    }

    public static void logError(String tag, Throwable e) {
        w(tag, e);
    }

    public static void t(String tag, String msg) {
        trace(tag, msg);
    }

    public static void t(String tag, JSONObject json) {
        // Prints the JSON through String.valueOf, so a null object is logged as "null".
        trace(tag, String.valueOf(json));
    }

    public static void t(String tag, Throwable e) {
        w(tag, e);
    }
}

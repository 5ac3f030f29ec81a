/*
 * Sends every reported throwable to SocialLogger as a warning under the tag ErrorReporter.
 */
package unnamed;

/**
 * Reports an exception the app caught and went on from.
 */
public class ErrorReporter {
    public static void report(Throwable e) {
        SocialLogger.w("ErrorReporter", e);
    }
}

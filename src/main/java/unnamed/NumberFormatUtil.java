/*
 * Formats list counts in units of 万 and durations as minutes and seconds, with Locale.US so the
 * decimal mark is always '.'.
 */
package unnamed;

import java.util.Locale;

/**
 * Counts and lengths as the lists show them.
 */
public class NumberFormatUtil {

    /**
     * 9999 stays as it is, 12345 becomes "1.2万".
     */
    public static String formatCount(long count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // One decimal place, rounded, e.g. 15000 gives "1.5万" and 99999 gives 9.9999, shown as
        // "10.0万".
        return String.format(Locale.US, "%.1f万", count / 10000f);
    }

    /**
     * Milliseconds as m:ss, e.g. 75000 becomes "1:15".
     */
    public static String formatDuration(long millis) {
        // Minutes are not capped at 60, e.g. 3600000 gives "60:00"; partial seconds are dropped.
        long seconds = millis / 1000;
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * As formatCount.
     */
    public static String format(long count) {
        return formatCount(count);
    }
}

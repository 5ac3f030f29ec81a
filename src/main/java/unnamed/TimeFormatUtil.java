/*
 * Turns a play time in milliseconds into the clock text players show; negative input counts as
 * zero and the sub-second rest is dropped.
 */
package unnamed;

import java.util.Locale;

/**
 * Play times as the players show them.
 */
public class TimeFormatUtil {

    /**
     * "mm:ss", or "h:mm:ss" from an hour on: 75000 ms gives "01:15".
     */
    public static String formatDuration(long millis) {
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // 3725000 ms is 3725 s, which gives 1 hour, 3725 / 60 % 60 = 2 minutes and 5 seconds,
            // so "1:02:05".
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as the lists show them: how long ago, or the date.
 */
public class TimeFormatter {

    public static String formatTime(long millis) {
        long ago = System.currentTimeMillis() - millis;
        if (ago < 60 * 1000L) {
            return "刚刚";
        } else if (ago < 60 * 60 * 1000L) {
            return ago / (60 * 1000L) + "分钟前";
        } else if (ago < 24 * 60 * 60 * 1000L) {
            return ago / (60 * 60 * 1000L) + "小时前";
        }
        return new SimpleDateFormat("MM-dd", Locale.US).format(new Date(millis));
    }

    public static String format(long millis) {
        return formatTime(millis);
    }
}

/*
 * Null-tolerant string helpers; safe maps null to "", formatNickName is safe itself, and truncate
 * passes null through.
 */
package unnamed;

/**
 * Text helpers for showing server strings.
 */
public class StringUtil {

    /**
     * The text, or an empty string for null.
     */
    public static String safe(String text) {
        return text == null ? "" : text;
    }

    /**
     * A member's nickname as lists show it: an empty string when the member has none.
     */
    public static String formatNickName(String nickName) {
        return safe(nickName);
    }

    /**
     * The text cut to at most max characters, with "…" when it was cut; null stays null.
     */
    public static String truncate(String text, int max) {
        if (text == null || text.length() <= max) {
            return text;
        }
        // A max of 5 on "abcdefg" gives "abcde…", six characters in all; text of length max or
        // less comes back unchanged.
        return text.substring(0, max) + "…";
    }
}

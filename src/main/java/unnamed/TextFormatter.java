/*
 * A thin formatting layer: counts go to NumberFormatUtil and truncation to StringUtil, so their
 * rules are the ones applied here.
 */
package unnamed;

/**
 * Names, counts and texts as the comment lists show them.
 */
public class TextFormatter {

    /**
     * A member's name without line breaks; empty for none.
     */
    public static String formatName(String name) {
        // Unlike TextFormat.sanitize, this does not trim the ends.
        return name == null ? "" : name.replace("\n", " ");
    }

    public static String formatCount(long count) {
        return NumberFormatUtil.formatCount(count);
    }

    /**
     * The text cut to at most max characters, with "…" when it was cut; null stays null.
     */
    public static String truncate(String text, int max) {
        return StringUtil.truncate(text, max);
    }
}

/*
 * For " a\nb " sanitize returns "a b"; a break at either end becomes a space and is then trimmed
 * away.
 */
package unnamed;

/**
 * Text from the server made fit to show.
 */
public class TextFormat {

    /**
     * Null becomes empty; line breaks become spaces and the ends are trimmed.
     */
    public static String sanitize(String text) {
        return text == null ? "" : text.replace('\n', ' ').trim();
    }
}

package unnamed;

/**
 * Holds a single text value.
 */
public class TextContent {
    public String text;
}

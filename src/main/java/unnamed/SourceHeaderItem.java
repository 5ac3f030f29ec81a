/*
 * A value holder: the source string and a fixed local post type tell the list how to show this
 * row.
 */
package unnamed;

/**
 * The header row of a feed, naming the feed (source) it heads.
 */
public class SourceHeaderItem implements PostVisitable {
    public final String source;

    public SourceHeaderItem(String source) {
        this.source = source;
    }

    @Override
    public int localPostType() {
        return 30;
    }
}

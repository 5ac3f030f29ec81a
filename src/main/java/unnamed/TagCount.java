/*
 * Immutable pairing of a tag string with an integer count.
 */
package unnamed;

public class TagCount {

    public final String tag;

    public final int count;

    public TagCount(String uniqueStr, int count) {
        this.tag = uniqueStr;
        this.count = count;
    }
}

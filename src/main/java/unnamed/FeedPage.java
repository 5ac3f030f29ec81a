/*
 * Plain holder for one page of feed results: a tag, a more value and the entries, with no logic.
 */
package unnamed;

import java.util.List;

public class FeedPage {
    public String tag;
    public int more;
    public List<PostVisitable> items;
}

package unnamed;

/**
 * Makes feed ads ready to show.
 */
public class AdPostHelper {
    public static void prepare(FeedAdPost post) {
        post.setPrepared(true);
    }
}

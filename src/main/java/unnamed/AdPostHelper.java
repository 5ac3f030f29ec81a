/*
 * Two static helpers: one marks a feed ad post prepared, and the other turns an ad's JSON text
 * into an object through GsonUtils.
 */
package unnamed;

/**
 * Makes feed ads ready to show.
 */
public class AdPostHelper {
    public static void prepare(FeedAdPost post) {
        post.setPrepared(true);
    }

    /**
     * The ad of a comment list item, from its JSON text; null when there is none.
     */
    public static Object parseAd(String adJson) {
        return adJson == null ? null : GsonUtils.parseJsonObject(adJson);
    }
}

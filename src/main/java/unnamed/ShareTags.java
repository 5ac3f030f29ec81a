/*
 * Maps share option codes to target names in a static map filled once when the class loads.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The names of the share sheet's targets by option code; for the platforms these are the names
 * SocialManager knows them by.
 */
public class ShareTags {

    /**
     * A code not put below yields null from get.
     */
    public static final Map<Integer, String> targetNames = new HashMap<>();

    static {
        targetNames.put(1, "qq");
        targetNames.put(2, "weixin");
        targetNames.put(3, "weibo");
        targetNames.put(4, "weixin-feed");
        targetNames.put(5, "qzone");
        targetNames.put(18, "link");
        targetNames.put(101, "inside");
    }
}

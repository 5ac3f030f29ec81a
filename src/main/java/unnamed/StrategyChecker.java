/*
 * A null owner with a null or empty src throws, naming the action and object type; for example,
 * click on post gives "click/post: no page and no src".
 */
package unnamed;

import com.izuiyou.analytics.test.AnalyticException;

import java.util.Map;

/**
 * The last check of a stat event: a view or click event comes from a page (has a recorder) or
 * names its src.
 */
public class StrategyChecker {
    public static void check(StatRecorder owner, String action, String otype, String src,
                             Map<String, Object> params) throws AnalyticException {
        if (owner == null && (src == null || src.isEmpty())) {
            throw new AnalyticException(action + "/" + otype + ": no page and no src");
        }
    }
}

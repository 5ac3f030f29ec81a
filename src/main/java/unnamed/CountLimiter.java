/*
 * Limits calls per placement id: the first two checks for an id pass, and every later check
 * reports the limit as reached for as long as this instance exists.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * 按广告位统计调用次数的限制器
 */

public class CountLimiter {

    // 统计被限制广告被调用次数
    private Map<String, Long> counts = new HashMap<String, Long>();

    /**
     * @param placementId 广告位 code
     * @return true 表示该广告位达到限制
     */
    public boolean isLimitReached(String placementId) {
        if (counts.get(placementId) == null) {
            counts.put(placementId, new Long(0));
        }
        Long currentCount = counts.get(placementId);
        if (currentCount == null) {
            return false;
        }
        // Example: the first call stores 0, then 1, and returns false; the second goes from 1 to
        // 2; the third finds 2 and returns true.
        if (currentCount < 2) {
            counts.put(placementId, ++currentCount);
            return false;
        } else {
            return true;
        }
    }

}

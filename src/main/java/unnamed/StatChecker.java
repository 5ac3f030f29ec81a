/*
 * Base of the stat-event checks; each subclass inspects one value and throws AnalyticException
 * when the value breaks its rule.
 */
package unnamed;

import com.izuiyou.analytics.test.AnalyticException;

/**
 * Checks one part of a stat event while stat logging is on; EventDispatcher makes one per check.
 */
public abstract class StatChecker {
    public abstract void check(StatRecorder owner, Object data) throws AnalyticException;

    /**
     * Any non-String object counts as non-empty.
     */
    static boolean isEmpty(Object data) {
        return data == null || (data instanceof String && ((String) data).isEmpty());
    }
}

/*
 * Throws AnalyticException unless data is a Map whose keys are all strings; values are not
 * examined, and an empty map passes.
 */
package unnamed;

import com.izuiyou.analytics.test.AnalyticException;

import java.util.Map;

/**
 * A stat event's params have string keys.
 */
public class ParamsChecker extends StatChecker {
    @Override
    public void check(StatRecorder owner, Object data) throws AnalyticException {
        if (!(data instanceof Map)) {
            throw new AnalyticException("stat event params are not a map");
        }
        // A null key fails as well, since instanceof is false for null.
        for (Object key : ((Map) data).keySet()) {
            if (!(key instanceof String)) {
                throw new AnalyticException("stat event param key is not a string: " + key);
            }
        }
    }
}

/*
 * Rejects a src value that is present but not a string; null passes, and so does an empty string.
 */
package unnamed;

import com.izuiyou.analytics.test.AnalyticException;

/**
 * A stat event's src, when given, is a string.
 */
public class SrcChecker extends StatChecker {
    @Override
    public void check(StatRecorder owner, Object data) throws AnalyticException {
        if (data != null && !(data instanceof String)) {
            throw new AnalyticException("stat event src is not a string");
        }
    }
}

/*
 * Fails the stat check with AnalyticException when the inherited isEmpty finds the data empty.
 */
package unnamed;

import com.izuiyou.analytics.test.AnalyticException;

/**
 * A stat event's log_id must be given.
 */
public class LogIdChecker extends StatChecker {
    @Override
    public void check(StatRecorder owner, Object data) throws AnalyticException {
        if (isEmpty(data)) {
            throw new AnalyticException("stat event without log_id");
        }
    }
}

/*
 * Stat check that throws AnalyticException when the otype value is empty, as judged by
 * StatChecker.isEmpty; owner is not consulted.
 */
package unnamed;

import com.izuiyou.analytics.test.AnalyticException;

/**
 * A stat event's otype must be given.
 */
public class ObjectTypeChecker extends StatChecker {
    @Override
    public void check(StatRecorder owner, Object data) throws AnalyticException {
        if (isEmpty(data)) {
            throw new AnalyticException("stat event without otype");
        }
    }
}

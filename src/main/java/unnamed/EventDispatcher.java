/*
 * Runs one stat event through a fixed sequence of single-field checkers, then through a strategy
 * check over action, type, source and params. An AnalyticException from any checker stops the
 * sequence.
 */
package unnamed;

import com.izuiyou.analytics.test.AnalyticException;

public class EventDispatcher {

    public static void processEvent(StatRecorder owner, String action, String otype, String src, StatEvent event) throws AnalyticException {

        //用户操作行为
        runProcessor(owner, ActionChecker.class, action);

        runProcessor(owner, ObjectTypeChecker.class, otype);

        runProcessor(owner, LogIdChecker.class, event.logId);

        runProcessor(owner, SrcChecker.class, src);

        runProcessor(owner, ParamsChecker.class, event.params);

        StrategyChecker.check(owner, action, otype, event.src, event.params);
    }

    /**
     * Builds a fresh checker with its no-arg constructor on every call. Reflection failures are
     * only printed, so a checker that cannot be built is skipped while the others still run.
     */
    private static void runProcessor(StatRecorder owner, Class<? extends StatChecker> clazz, Object data) throws AnalyticException {
        try {
            StatChecker processor = clazz.newInstance();

            if (clazz.isInstance(processor)) {
                processor.check(owner, data);
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
    }
}

/*
 * A JUnit class rule that starts the stub API server before the first test of a class and stops it
 * after the last one. An optional Setup edits the server's state between the start and the first
 * test. stop may also be called mid-test to simulate the server being down. The static waitFor is
 * how tests let main looper tasks and background threads progress until a condition holds.
 */
package cn.galbelor.zyspeed;

import org.junit.rules.ExternalResource;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import apiserver.ApiServer;
import apiserver.State;

/**
 * Runs stubs/server with fresh state, changed first by the test class if it needs to, for a test
 * class (as a class rule, so that it answers from the app's start), and waits for the app's
 * async work. Surefire gives each test class its own JVM, so the app's statics start fresh too.
 */
public class ServerRule extends ExternalResource {
    public interface Setup {
        void apply(State state);
    }

    private final Setup setup;
    /**
     * Null before before() and after stop(); server() returns null in both cases.
     */
    private ApiServer server;

    public ServerRule() {
        this(null);
    }

    public ServerRule(Setup setup) {
        this.setup = setup;
    }

    @Override
    protected void before() throws Throwable {
        server = ApiServer.start();
        if (setup != null) {
            // The edit happens before any test runs, so the app's first requests already see the
            // changed state.
            setup.apply(server.state());
        }
    }

    @Override
    protected void after() {
        stop();
    }

    /**
     * Stops the server; later calls reach nothing, as with the server down.
     */
    public void stop() {
        if (server != null) {
            server.stop();
            // Clearing the field makes the stop from after() a no-op when a test has already
            // stopped the server.
            server = null;
        }
    }

    public ApiServer server() {
        return server;
    }

    /**
     * Runs the main looper until the condition holds, failing after thirty seconds.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 30000;
        // The condition is checked before any looper pass, so one that already holds returns at
        // once.
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            // Idling runs the tasks posted to the main looper, and the short sleep gives
            // background threads time to post more.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }
}

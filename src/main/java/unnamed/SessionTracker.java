/*
 * Holds one random UUID string as the session id, replaced on each init call and readable from any
 * thread.
 */
package unnamed;

import android.content.Context;

import java.util.UUID;

/**
 * The app's usage session: one id per process start, made by init.
 */
public class SessionTracker {
    /**
     * Volatile, so a read on another thread sees the latest id written by init.
     */
    private static volatile String sessionId;

    /**
     * Starts a new session; calling it again starts another one. The channel is the one the app
     * was installed from.
     */
    public static void init(Context context, String channel) {
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * Null before init.
     */
    public static String getSessionId() {
        return sessionId;
    }
}

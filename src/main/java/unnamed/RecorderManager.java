/*
 * Process-wide holder of the single current RecordSession: createSession replaces any session
 * already held, and release pauses the session so its time stops growing before dropping it.
 */
package unnamed;

import android.app.Activity;

/**
 * The viewing-time session of the page in front (one at a time).
 */
public class RecorderManager {
    private static final RecorderManager instance = new RecorderManager();

    private RecordSession session;

    public static RecorderManager getInstance() {
        return instance;
    }

    public synchronized RecordSession createSession(Activity activity) {
        // An earlier session is dropped as it is, without a pause.
        session = new RecordSession();
        return session;
    }

    public synchronized RecordSession getSession() {
        return session;
    }

    public synchronized void release() {
        if (session != null) {
            session.pause();
            session = null;
        }
    }
}

/*
 * Runs a standard HandlerThread message loop on a thread named AnalyticThread.
 */
package unnamed;

import android.os.HandlerThread;

public class AnalyticThread extends HandlerThread {

    public AnalyticThread() {
        super("AnalyticThread");
    }

    @Override
    public void run() {
        super.run();
    }
}

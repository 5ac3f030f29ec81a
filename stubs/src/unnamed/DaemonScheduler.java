/* Stand-in for the keep-alive library (not served): start starts the service once; no periodic wake-up is scheduled. */
package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps a worker service running. schedule names the service and its wake-up interval, start
 * starts it with the context given to schedule.
 */
public class DaemonScheduler {
    private static Context context;
    private static Class<? extends Service> serviceClass;
    private static long intervalMillis;

    public static void schedule(Context context, Class<? extends Service> serviceClass, long intervalMillis) {
        DaemonScheduler.context = context;
        DaemonScheduler.serviceClass = serviceClass;
        DaemonScheduler.intervalMillis = intervalMillis;
    }

    /**
     * Does nothing before schedule. A start the system refuses (background start limits) is
     * dropped.
     */
    public static void start(Class<? extends Service> serviceClass) {
        if (context == null) {
            return;
        }
        try {
            context.startService(new Intent(context, serviceClass));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Every start re-checks the static volatile stopped flag, so a write from any thread is seen by
 * the next start. When the flag is set, the service stops itself and returns START_NOT_STICKY, so
 * the system does not recreate it. Otherwise it returns START_STICKY, and the system recreates it
 * after killing the process.
 */
package cn.galbelor.zyspeed.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Long-lived service that keeps the process, and so its push channels, alive. The keep-alive
 * scheduler starts it; it stays up (and is restarted by the system) until stopped is set.
 */
public class DaemonService extends Service {
    /**
     * Set to true to let the service end on its next start instead of staying up.
     */
    public static volatile boolean stopped;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (stopped) {
            stopSelf();
            return START_NOT_STICKY;
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. Clients only start the service.
        return null;
    }
}

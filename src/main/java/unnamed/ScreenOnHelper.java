/*
 * Pairs resume and pause with acquiring and releasing one lazily created screen-bright wake lock,
 * and tells an optional listener of each change; the resumed flag, read under the object lock,
 * turns repeated calls into no-ops.
 */
package unnamed;

import android.content.Context;
import android.os.PowerManager;

import com.izuiyou.common.base.BaseApplication;

/**
 * Keeps the screen on between resume and pause with a screen wake lock (the manifest needs
 * android.permission.WAKE_LOCK). Repeated calls in the same direction do nothing, so the listener
 * hears each change once.
 */
public class ScreenOnHelper {
    private final ScreenStateListener listener;
    private PowerManager.WakeLock wakeLock;
    private boolean resumed;

    public ScreenOnHelper(ScreenStateListener listener) {
        this.listener = listener;
    }

    public synchronized void resume() {
        if (resumed) {
            return;
        }
        // The state flips even when no lock can be made, so the listener still hears onResume and
        // the next pause takes effect.
        resumed = true;
        PowerManager.WakeLock lock = getWakeLock();
        if (lock != null) {
            // Acquired with no timeout, so the lock stays held until pause.
            lock.acquire();
        }
        if (listener != null) {
            listener.onResume();
        }
    }

    public synchronized void pause() {
        if (!resumed) {
            return;
        }
        resumed = false;
        // The lock may never have been built, so it is released only when it exists and is held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (listener != null) {
            listener.onPause();
        }
    }

    /**
     * Built on first use from the application context; null when there is none yet.
     */
    @SuppressWarnings("deprecation")
    private PowerManager.WakeLock getWakeLock() {
        if (wakeLock == null) {
            Context context = BaseApplication.getAppContext();
            if (context == null) {
                return null;
            }
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (powerManager == null) {
                return null;
            }
            wakeLock = powerManager.newWakeLock(
                    PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "app:ScreenOnHelper");
            // Not reference counted, so one release frees it however many acquires came before.
            wakeLock.setReferenceCounted(false);
        }
        return wakeLock;
    }
}

/*
 * Installs activity lifecycle callbacks once per process. On every activity creation it reads the
 * framework's per-context receiver maps through reflection and counts all their entries. Counts at
 * or above WARN_COUNT reach the listener only when they exceed the highest count reported so far.
 * All state is static and guarded by the class lock.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.Map;

/**
 * Watches how many broadcast receivers the process holds, for ROMs that kill an app past a
 * fixed number of registered receivers. The count is read from the framework's receiver table
 * each time an activity is created.
 */
public class RomBroadcastHook {
    /**
     * Counts at or above this are reported. Such ROMs stop an app at 1000 receivers.
     */
    static final int WARN_COUNT = 500;

    /**
     * Stops the lifecycle callbacks from being registered twice; only the listener passed to the
     * first install is ever used.
     */
    private static boolean installed;
    /**
     * Counts checks, one per activity creation, including those whose count could not be read.
     */
    private static int checkIndex;
    /**
     * Highest count reported so far, so reports only rise; for example, 520 is reported, then 510
     * is not, then 530 is.
     */
    private static int lastReported;

    /**
     * Installs once; later calls do nothing. When the receiver table cannot be read (other
     * framework versions), nothing is reported.
     */
    public static synchronized void install(final Application application, final RomBroadcastListener listener) {
        if (installed) {
            return;
        }
        installed = true;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                check(application, listener);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * A count is reported only when it is at least WARN_COUNT and above the last one reported.
     * currentIndex is the number of this check since install.
     */
    private static synchronized void check(Application application, RomBroadcastListener listener) {
        checkIndex++;
        int count = countReceivers(application);
        // A failed read gives -1, which is below WARN_COUNT and so is never reported.
        if (count >= WARN_COUNT && count > lastReported) {
            lastReported = count;
            listener.onTooManyBroadcasts(checkIndex, count);
        }
    }

    /**
     * Receivers registered through every context of the app, or -1 when they cannot be read.
     */
    private static int countReceivers(Application application) {
        try {
            // Reads hidden fields through reflection; a missing field, refused access or failed
            // cast all land in the catch and give -1.
            Field loadedApkField = Application.class.getDeclaredField("mLoadedApk");
            loadedApkField.setAccessible(true);
            Object loadedApk = loadedApkField.get(application);
            if (loadedApk == null) {
                return -1;
            }
            Field receiversField = loadedApk.getClass().getDeclaredField("mReceivers");
            receiversField.setAccessible(true);
            Map<?, ?> byContext = (Map<?, ?>) receiversField.get(loadedApk);
            if (byContext == null) {
                return -1;
            }
            int count = 0;
            // Holds the map's monitor while iterating, so code that also locks it cannot change it
            // mid-count.
            synchronized (byContext) {
                for (Object receivers : byContext.values()) {
                    // Each value is itself a map of one context's receivers, and its size adds to
                    // the total.
                    count += ((Map<?, ?>) receivers).size();
                }
            }
            return count;
        } catch (Exception e) {
            return -1;
        }
    }

    public interface RomBroadcastListener {
        /**
         * currentIndex is the number of the check, and count is the total number of receivers at
         * that check.
         */
        void onTooManyBroadcasts(int currentIndex, int count);
    }
}

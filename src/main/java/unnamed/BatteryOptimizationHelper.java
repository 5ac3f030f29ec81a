/*
 * Checks whether the app is exempt from battery optimization and asks the user to exempt it. Both
 * do nothing useful below API 23: the check reports true and the request returns.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

/**
 * The system's battery optimization of this app (Android 6 and later), which can stop it running
 * in the background.
 */
public class BatteryOptimizationHelper {

    /**
     * True where the system does not optimize the app, and always before Android 6.
     */
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A missing PowerManager counts as optimized, so callers will go on to ask.
        return pm != null && pm.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    /**
     * Asks the system to let the app off. Where the system has no such dialog, its list of
     * optimized apps opens instead, with tip telling the user what to switch.
     */
    public static void requestIgnoreBatteryOptimizations(Activity activity, String tip) {
        if (Build.VERSION.SDK_INT < 23) {
            return;
        }
        // The package: URI names this app, so the system dialog asks about this app alone.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        // When no activity handles the direct request, the general settings list opens instead.
        // That screen carries no package, so the tip tells the user which switch to change.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            ToastUtil.showToast(tip);
        }
        activity.startActivity(intent);
    }
}

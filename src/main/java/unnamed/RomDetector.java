/*
 * Tells the device's vendor from Build.MANUFACTURER, compared without regard to case, so "Xiaomi"
 * and "XIAOMI" both count as MIUI.
 */
package unnamed;

import android.os.Build;

/**
 * Which vendor ROM the device runs.
 */
public class RomDetector {

    public static boolean isMiui() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isFlyme() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Huawei and Honor ROMs stop an app that holds too many broadcast receivers, so the app
     * watches its count there (see RomBroadcastHook).
     */
    public static boolean needsReceiverHook() {
        // Either of the two manufacturer names gives true.
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER) || "honor".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

/*
 * Returns the running device's Android API level from Build.VERSION.SDK_INT.
 */
package unnamed;

import android.os.Build;

/**
 * The platform this build runs on.
 */
public class SdkInfo {

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}

/*
 * Builds the User-Agent that requests carry from the Android release and the device model; one
 * shared instance holds no state.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * Facts about this device that requests carry.
 */
public class DeviceInfoProvider {
    private static final DeviceInfoProvider instance = new DeviceInfoProvider();

    public static DeviceInfoProvider getInstance() {
        return instance;
    }

    /**
     * The app's User-Agent: app name, Android release and device model.
     */
    public String getUserAgent() {
        return "zyspeed (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    /**
     * The context is ignored; the result is the same string as the no-argument form.
     */
    public String getUserAgent(Context context) {
        return getUserAgent();
    }
}

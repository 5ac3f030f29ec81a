/* Stand-in for the UMeng SDK's setup facade (not served): keeps its settings. */
package unnamed;

import android.content.Context;
import android.provider.Settings;

public class UmengSetup {
    private static boolean logEnabled;
    private static boolean featureEnabled;
    private static String appKey;
    private static String channel;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static void init(Context context, String key, String channelName, int deviceType, String pushSecret) {
        appKey = key;
        channel = channelName;
    }

    public static void setFeatureEnabled(boolean enabled) {
        featureEnabled = enabled;
    }

    /** The device id the SDK reports under: the device's Android id. */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}

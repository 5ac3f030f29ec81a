/* Stand-in for the push SDK's Huawei provider (not served): see BasePushProvider. */
package unnamed;

import android.content.Context;

/**
 * The Huawei push channel.
 */
public class HwPushProvider extends BasePushProvider {
    private static final HwPushProvider instance = new HwPushProvider();

    public static HwPushProvider getInstance() {
        return instance;
    }

    /**
     * Whether the device can use this channel: the stand-in goes by the device maker.
     */
    public static boolean isSupported(Context context) {
        return isMadeBy("huawei", "honor");
    }
}

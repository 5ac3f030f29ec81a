/* Stand-in for the push SDK's OPPO provider (not served): see BasePushProvider. */
package unnamed;

import android.content.Context;

/**
 * The OPPO push channel.
 */
public class OpPushProvider extends BasePushProvider {
    private static final OpPushProvider instance = new OpPushProvider();

    public static OpPushProvider getInstance() {
        return instance;
    }

    /**
     * Whether the device can use this channel: the stand-in goes by the device maker.
     */
    public static boolean isSupported(Context context) {
        return isMadeBy("oppo", "oneplus", "realme");
    }
}

/* Stand-in for the push SDK's vivo provider (not served): see BasePushProvider. */
package unnamed;

import android.content.Context;

/**
 * The vivo push channel.
 */
public class VivoPushProvider extends BasePushProvider {
    private static final VivoPushProvider instance = new VivoPushProvider();

    public static VivoPushProvider getInstance() {
        return instance;
    }

    /**
     * Whether the device can use this channel: the stand-in goes by the device maker.
     */
    public static boolean isSupported(Context context) {
        return isMadeBy("vivo");
    }
}

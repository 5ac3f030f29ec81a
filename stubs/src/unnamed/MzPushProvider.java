/* Stand-in for the push SDK's Meizu provider (not served): see BasePushProvider. */
package unnamed;

import android.content.Context;

/**
 * The Meizu push channel.
 */
public class MzPushProvider extends BasePushProvider {
    private static final MzPushProvider instance = new MzPushProvider();

    public static MzPushProvider getInstance() {
        return instance;
    }

    /**
     * Whether the device can use this channel: the stand-in goes by the device maker.
     */
    public static boolean isSupported(Context context) {
        return isMadeBy("meizu");
    }
}

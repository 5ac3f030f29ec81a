/* Stand-in for the push SDK's Xiaomi provider (not served): see BasePushProvider. */
package unnamed;

/**
 * The Xiaomi push channel.
 */
public class MiPushProvider extends BasePushProvider {
    private static final MiPushProvider instance = new MiPushProvider();

    public static MiPushProvider getInstance() {
        return instance;
    }
}

/* Stand-in for the push SDK's own long-connection provider (not served): see BasePushProvider. */
package unnamed;

/**
 * The own long-connection push channel.
 */
public class ZyPushProvider extends BasePushProvider {
    private static final ZyPushProvider instance = new ZyPushProvider();

    public static ZyPushProvider getInstance() {
        return instance;
    }
}

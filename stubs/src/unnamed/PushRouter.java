/* Stand-in for the push SDK's router (not served): keeps the registered providers by name and registers each one. */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the push providers by channel name ("mi", "hw", "ma", "zy"...). A provider registered
 * under a name already taken replaces the earlier one.
 */
public class PushRouter {
    private static final PushRouter instance = new PushRouter();
    private final Map<String, PushProvider> providers = new LinkedHashMap<>();

    public static PushRouter getInstance() {
        return instance;
    }

    public synchronized void register(String name, PushProvider provider) {
        providers.put(name, provider);
        try {
            provider.register(PushSdk.getContext());
        } catch (RuntimeException e) {
            PushSdk.reportError(e);
        }
    }
}

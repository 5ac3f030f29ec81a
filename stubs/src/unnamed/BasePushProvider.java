/* Stand-in for the push SDK's common provider code (not served): registering only records the state; no vendor service is contacted and no token is issued. */
package unnamed;

import android.content.Context;
import android.os.Build;

/**
 * Shared state of the stand-in providers: a provider counts as registered once register has run
 * with a context.
 */
abstract class BasePushProvider implements PushProvider {
    private volatile boolean registered;

    @Override
    public void register(Context context) {
        registered = context != null;
    }

    @Override
    public boolean isRegistered() {
        return registered;
    }

    /**
     * True when the device maker is one of the given names, ignoring case.
     */
    static boolean isMadeBy(String... makers) {
        for (String maker : makers) {
            if (maker.equalsIgnoreCase(Build.MANUFACTURER) || maker.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }
}

/* Stand-in for the push SDK's provider interface (not served): one vendor push channel. */
package unnamed;

import android.content.Context;

/**
 * One push channel. PushRouter registers it with the context given to PushSdk.init.
 */
public interface PushProvider {
    void register(Context context);

    boolean isRegistered();
}

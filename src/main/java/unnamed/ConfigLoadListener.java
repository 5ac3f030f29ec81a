/*
 * ConfigManager passes fromNetwork as true after it stores a freshly fetched config.
 */
package unnamed;

import android.content.Context;

/**
 * Told the outcome of a config load.
 */
public interface ConfigLoadListener {
    Context getContext();

    void onSuccess(boolean fromNetwork);

    void onError(Throwable e);
}

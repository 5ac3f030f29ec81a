/*
 * Stores, reads and clears one client id in a private SharedPreferences file. Its static methods
 * open the file on each call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.izuiyou.common.base.BaseApplication;

/**
 * The client id bound to this installation, kept in its own preferences file.
 */
public class ClientIdManager {
    private static final String PREFS = "client_id";
    private static final String KEY_CLIENT_ID = "client_id";

    private static SharedPreferences prefs() {
        return BaseApplication.getAppContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The bound client id, or null when none is bound.
     */
    public static String getClientId() {
        return prefs().getString(KEY_CLIENT_ID, null);
    }

    /**
     * Forgets everything stored here, the bound client id included.
     */
    public static void reset() {
        // apply writes to disk in the background, but reads see the cleared values at once.
        prefs().edit().clear().apply();
    }

    /**
     * Binds clientId; a null or empty id binds nothing.
     */
    public static void bindClientId(String clientId) {
        // Null or empty input returns without touching the stored id, so it never overwrites a
        // bound one.
        if (TextUtils.isEmpty(clientId)) {
            return;
        }
        prefs().edit().putString(KEY_CLIENT_ID, clientId).apply();
    }
}

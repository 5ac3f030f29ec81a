/*
 * Reads the sync_mode flag from shared preferences on every call, so a change takes effect at the
 * next check without a restart.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.izuiyou.common.base.BaseApplication;

/**
 * Player options kept in the "player_settings" preferences.
 */
public class PlayerSettings {
    private static final String PREFS = "player_settings";
    private static final String KEY_SYNC_MODE = "sync_mode";

    private static final PlayerSettings instance = new PlayerSettings();

    public static PlayerSettings getInstance() {
        return instance;
    }

    /**
     * When true, VideoPlayerManager runs player tasks on the calling thread instead of its worker
     * thread. Off unless the "sync_mode" preference is set.
     */
    public boolean isSyncMode() {
        Context context = BaseApplication.getAppContext();
        // This can run before an application context exists; the default, false, applies then.
        if (context == null) {
            return false;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(KEY_SYNC_MODE, false);
    }
}

/*
 * Stores the flag under "local_push_enabled"; apply writes it to disk in the background.
 */
package unnamed;

/**
 * The switch for notifications the app schedules itself, kept in the preferences.
 */
public class LocalPushManager {

    public static void enable() {
        AccountManager.getPreferences().edit().putBoolean("local_push_enabled", true).apply();
    }

    public static void disable() {
        AccountManager.getPreferences().edit().putBoolean("local_push_enabled", false).apply();
    }
}

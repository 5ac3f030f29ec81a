/*
 * Reads and writes boolean switches in the account preferences; each getter reads the stored value
 * on every call, so a new value is seen at once.
 */
package unnamed;

/**
 * Client switches kept in the preferences: the system proxy for API calls and analytics
 * networking, both off until set.
 */
public class ServerConfig {
    private static final ServerConfig instance = new ServerConfig();

    public static ServerConfig getInstance() {
        return instance;
    }

    public boolean isProxyEnabled() {
        // A missing key reads as false.
        return AccountManager.getPreferences().getBoolean("proxy_enabled", false);
    }

    /**
     * Written at once (commit), since the advanced settings end the process right after.
     */
    public void setProxyEnabled(boolean enabled) {
        AccountManager.getPreferences().edit().putBoolean("proxy_enabled", enabled).commit();
    }

    public boolean isAnalyticsEnabled() {
        // Same default: false when the key was never written.
        return AccountManager.getPreferences().getBoolean("analytics_enabled", false);
    }
}

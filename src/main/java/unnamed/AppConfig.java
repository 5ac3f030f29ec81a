/*
 * A single shared instance gives stat events their ids: each generateLogId call makes a new random
 * one, 32 hex characters without dashes.
 */
package unnamed;

import java.util.UUID;

/**
 * Settings of the stats module.
 */
public class AppConfig {
    private static final AppConfig instance = new AppConfig();

    public static AppConfig getInstance() {
        return instance;
    }

    /**
     * A new unique id for a stat event.
     */
    public String generateLogId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}

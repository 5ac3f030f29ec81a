/*
 * A synchronous lookup in ConfigManager's in-memory map, copying a config it finds into a
 * ConfigEntry whose JSON is written out as text.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The keyed configs loaded in this run, read synchronously.
 */
public class ConfigCache {

    /**
     * The config under key, or null when it has not been loaded.
     */
    public static ConfigEntry get(String key) {
        JSONObject config = ConfigManager.getInstance().get(key);
        return config == null ? null : new ConfigEntry(key, config.toString());
    }
}

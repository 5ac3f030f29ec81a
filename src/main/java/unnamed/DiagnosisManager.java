/*
 * Reads typed switch beans out of the JSON that ConfigManager keeps under its default key. load
 * asks ConfigManager to fetch that key, and getConfig reads whatever is cached when it is called.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The A/B and diagnosis switches: the default key of {@link ConfigManager}, each switch a JSON
 * object read into a bean.
 */
public class DiagnosisManager {

    public static void load(ConfigLoadListener listener) {
        ConfigManager.getInstance().fetch(ConfigManager.DEFAULT_KEY, listener);
    }

    /**
     * Null until the switches are loaded or when the key is absent.
     */
    public static <T> T getConfig(String key, Class<T> clz) {
        JSONObject config = ConfigManager.getInstance().get(ConfigManager.DEFAULT_KEY);
        JSONObject value = config == null ? null : config.optJSONObject(key);
        // Only a nested JSON object is converted; a key whose value is a number, string or array
        // also gives null.
        return value == null ? null : GsonUtils.fromJsonObject(value, clz);
    }
}

/*
 * An immutable key and text pair; value holds the config as JSON text, not as a parsed object.
 */
package unnamed;

/**
 * A config kept on the device: its key and its JSON text.
 */
public class ConfigEntry {
    public final String key;
    public final String value;

    public ConfigEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }
}

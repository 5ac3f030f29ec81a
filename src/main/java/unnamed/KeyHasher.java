/*
 * Passes the key to HashUtil.hash and returns its result unchanged.
 */
package unnamed;

/**
 * Turns a cache key into a name the disk cache accepts: hex digits only, whatever the key holds.
 */
public class KeyHasher {

    /**
     * The MD5 of the key as hex (see HashUtil.hash).
     */
    public static String hash(String key) {
        return HashUtil.hash(key);
    }
}

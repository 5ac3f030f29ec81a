/*
 * Appends "media/" and the key to the account's cache path, with no separator added.
 */
package unnamed;

/**
 * Where downloaded media files are kept, by key.
 */
public class MediaFileCache {

    public static String pathFor(String key) {
        return AccountManager.getInstance().getCachePath() + "media/" + key;
    }
}

package unnamed;

/**
 * A screen's listener for share results that platforms send back to it.
 */
public interface ShareResultListener extends ShareCallback {
}

/*
 * Reports a share's outcome for a platform: completion, an error message, or cancellation.
 */
package unnamed;

public interface ShareCallback {
    void onComplete(String platform);

    void onError(String platform, String msg);

    void onCancel(String platform);
}

/*
 * Completion callback for one upload, reporting either success or the cause of failure.
 */
package unnamed;

public interface UploadCallback {
    void onSuccess();
    void onFailure(Throwable throwable);
}

package unnamed;

/**
 * ApiClient hands this to its call adapter as the error callback.
 */
public interface ApiCallback {
    void onSuccess(ApiResponse endpoint);

    void onError(ErrorResponse error, Throwable e);
}

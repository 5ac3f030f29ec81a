/*
 * Receives a finished Response on success, or the failed Request with its Throwable.
 */
package unnamed;

import okhttp3.Request;
import okhttp3.Response;

public interface ApiCallback {
    void onSuccess(Response endpoint);

    void onError(Request error, Throwable e);
}

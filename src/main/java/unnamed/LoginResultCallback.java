/*
 * Reports a login's progress: its start, the final JSON result, or a Throwable on failure.
 */
package unnamed;

import org.json.JSONObject;

public interface LoginResultCallback {
    void onStart(String platform);

    void onSuccess(String platform, JSONObject result);

    void onError(String platform, Throwable error);
}

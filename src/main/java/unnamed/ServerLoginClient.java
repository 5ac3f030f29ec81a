/*
 * Sends an assembled login JSON to a server and reports the outcome through the callback.
 */
package unnamed;

import org.json.JSONObject;

public interface ServerLoginClient {
    void authWithServer(String platform, JSONObject jsonObject, final LoginResultCallback callback);
}

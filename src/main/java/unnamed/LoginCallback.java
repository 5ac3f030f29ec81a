/*
 * Receives a platform login's result: JSON plus a payload of type T, an error message, or
 * cancellation.
 */
package unnamed;

import org.json.JSONObject;

public interface LoginCallback<T> {

    void onSuccess(String platformName, JSONObject jsonObject, T t);

    void onError(String platformName, String message);

    void onCancel(String platformName);

}

/*
 * One named API a page can call; it answers through the given JsCallback.
 */
package unnamed;

/**
 * One JS API of the bridge: handles a page's call with its parameters (JSON text) and answers
 * through the callback, at once or later, from any thread.
 */
public interface JsBridgeHandler {
    void handle(String params, JsCallback callback);
}

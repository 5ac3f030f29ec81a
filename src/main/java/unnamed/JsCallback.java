/*
 * Carries a bridge call's JSON answer back to the page.
 */
package unnamed;

/**
 * The answer to a page's bridge call: JSON text handed back to the page's callback.
 */
public interface JsCallback {
    void onResult(String result);
}

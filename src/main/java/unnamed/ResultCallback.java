/*
 * A generic callback with one method that delivers one result of type T.
 */
package unnamed;

/**
 * The result of an asynchronous request.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}

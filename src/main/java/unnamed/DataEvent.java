/*
 * Event wrapper carrying one mutable payload posted on the EventBus.
 */
package unnamed;

public class DataEvent<T> {
    public T data;

    public DataEvent(T data) {
        this.data = data;
    }
}

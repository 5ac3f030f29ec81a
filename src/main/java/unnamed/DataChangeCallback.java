/*
 * Notified, with no arguments, whenever observed data changes.
 */
package unnamed;

public interface DataChangeCallback {
    void onDataChanged();
}

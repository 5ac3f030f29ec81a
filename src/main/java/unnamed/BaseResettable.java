/*
 * Abstract base giving subclasses an onReset hook that does nothing by default.
 */
package unnamed;

public abstract class BaseResettable {

    protected void onReset() {
    }
}

/*
 * Contract for a view that a presenter can report errors to.
 */
package unnamed;

public interface MvpView {

    void showError(Throwable e);
}

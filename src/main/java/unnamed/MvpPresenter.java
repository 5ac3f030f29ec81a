/*
 * Holds one attached view for a presenter; detachView nulls it, so callers check isViewAttached
 * before getView.
 */
package unnamed;

public abstract class MvpPresenter<V extends MvpView> {

    private V view;

    public void attachView(V view) {
        this.view = view;
    }

    public void detachView() {
        this.view = null;
    }

    public boolean isViewAttached() {
        return view != null;
    }

    public V getView() {
        return view;
    }

}

/*
 * Activity base that reports MvpView errors as a toast via ErrorToaster.
 */
package unnamed;

public abstract class ErrorHandlingActivity extends BaseActivity implements MvpView {

    @Override
    public void showError(Throwable e) {
        ErrorToaster.show(this, e);
    }
}

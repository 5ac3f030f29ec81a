package unnamed;

import android.content.Context;

/**
 * Shows an API error as a toast.
 */
public class ErrorToaster {

    public static void handle(Context context, Throwable e) {
        show(context, e);
    }

    public static void show(Context context, Throwable e) {
        ToastUtil.showError(e);
    }

    public static void showError(Context context, Throwable e) {
        show(context, e);
    }
}

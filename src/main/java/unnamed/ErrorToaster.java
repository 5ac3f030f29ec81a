/*
 * Routes every error to ToastUtil.showError. handle, showError and the two-argument show are the
 * same call, and the toast call does not take the context.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.izuiyou.network.ClientErrorException;

import org.json.JSONObject;

import rx.functions.Action0;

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

    /**
     * Shows the error; quiet true shows nothing for an error that is not the server's.
     */
    public static void show(Context context, Throwable e, boolean quiet) {
        // With quiet false, every error is shown. With quiet true, only a ClientErrorException is
        // shown and any other throwable stays silent.
        if (!quiet || e instanceof ClientErrorException) {
            show(context, e);
        }
    }

    /**
     * Shows the server's message in a dialog; closing it runs onClose.
     */
    public static void showErrorDialog(Activity activity, String message, JSONObject data,
            final Action0 onClose) {
        // onResult ignores confirm, so onClose runs for either answer. A null onClose just lets
        // the dialog close.
        AlertDialogView.showDialog("提示", message, activity, new AlertDialogView.AlertCallback() {
            @Override
            public void onResult(boolean confirm) {
                if (onClose != null) {
                    onClose.call();
                }
            }
        });
    }
}

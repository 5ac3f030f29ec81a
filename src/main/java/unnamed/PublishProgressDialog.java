/*
 * Wraps a horizontal ProgressDialog that cannot be cancelled and whose only way out is its
 * negative button, which reports to the Callback; callers update and show it as a publish
 * proceeds.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

/**
 * How far a publish has got, with a cancel button that tells the callback.
 */
public class PublishProgressDialog {

    public interface Callback {
        void onCancel(PublishProgressDialog dialog);
    }

    private final ProgressDialog dialog;

    public PublishProgressDialog(Activity activity, final Callback callback) {
        dialog = new ProgressDialog(activity);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Back presses and outside taps cannot close it, so cancelling always goes through the
        // button and the callback.
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                // Passes this wrapper, not the raw dialog, so the callback can call update or
                // dismiss on it.
                callback.onCancel(PublishProgressDialog.this);
            }
        });
    }

    public void update(String message, int max, int progress) {
        dialog.setMessage(message);
        dialog.setMax(max);
        dialog.setProgress(progress);
    }

    public void show() {
        // The isShowing guard lets show be called on every progress update without showing the
        // dialog again.
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

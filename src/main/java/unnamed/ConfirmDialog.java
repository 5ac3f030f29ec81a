/*
 * Builds modal dialogs: a custom one-button layout with a title, a text body, an OK button and a
 * close view, and a plain two-button AlertDialog through the nested Builder. showDialog and show
 * both go through createAndShow, which inflates the layout, wires the buttons so each dismisses
 * the dialog before calling its listener, shows it and then fixes its window size. showDialog also
 * keeps the dialog and its OK button, so the label can be changed or the dialog closed later.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;

public final class ConfirmDialog {

    private final AlertDialog dialog;
    private final Button okButton;

    private ConfirmDialog(AlertDialog dialog, Button okButton) {
        this.dialog = dialog;
        this.okButton = okButton;
    }

    /**
     * The answer of a dialog shown by showDialog: true for OK, false for close.
     */
    public interface DialogCallback {
        void onResult(boolean isOk);
    }

    /**
     * As show, with "确定" on the button (setConfirmTip changes it); the dialog is returned so its
     * owner can dismiss it.
     */
    public static ConfirmDialog showDialog(String title, String message, Activity activity, final DialogCallback callback) {
        AlertDialog dialog = createAndShow(activity, title, "确定", message, new Listener() {
            @Override
            public void onClose() {
                if (callback != null) {
                    callback.onResult(false);
                }
            }

            @Override
            public void onConfirm() {
                if (callback != null) {
                    callback.onResult(true);
                }
            }
        });
        // The OK button is looked up in the shown dialog, so setConfirmTip can relabel it while
        // the dialog is visible; setConfirmTip ignores a null result.
        return new ConfirmDialog(dialog, (Button) dialog.findViewById(R.id.btn_ok));
    }

    public void setConfirmTip(String tip) {
        if (okButton != null) {
            okButton.setText(tip);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Unlike showDialog, the dialog is not returned, and it cannot be cancelled, so it closes only
     * through its own buttons.
     */
    public static void show(Context context, String title, String btn, String infoText, final ConfirmDialog.Listener listener) {
        createAndShow(context, title, btn, infoText, listener);
    }

    /**
     * The listener is called without a null check, so it must be non-null here; showDialog always
     * passes one.
     */
    private static AlertDialog createAndShow(Context context, String title, String btn, String infoText, final ConfirmDialog.Listener listener) {
        // Not cancelable, so the back key and outside touches do not close it; only the OK button
        // and the close view do.
        final AlertDialog mDialog = new AlertDialog.Builder(context)
                .setCancelable(false).create();
        View view = LayoutInflater.from(context).inflate(R.layout.only_confirm_dialog, null);

        TextView messageText = (TextView) view.findViewById(R.id.dialog_message);
        TextView content = (TextView) view.findViewById(R.id.tvDesc);
        Button okButton = (Button) view.findViewById(R.id.btn_ok);
        View closeButton = view.findViewById(R.id.dialog_close);
        // Both handlers dismiss first and then call the listener, so anything the listener opens
        // appears after this dialog is gone.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onConfirm();

            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                listener.onClose();

            }
        });
        okButton.setText(btn);
        messageText.setText(title);
        content.setText(infoText);
        // Zero spacing on all four sides lets the inflated layout fill the dialog without the
        // default inner padding.
        mDialog.setView(view, 0, 0, 0, 0);
        // The window attributes are set after show(), so the width and gravity below apply to the
        // displayed window.
        mDialog.show();
        // dialog宽度大小调整
        DisplayMetrics dm = new DisplayMetrics();
        //获取屏幕参数
        WindowManager wm = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null) {
            wm.getDefaultDisplay().getMetrics(dm);
            // A fixed 254dp width in pixels, not the screen width: at density 3.0 it is 762px.
            // Height wraps the content.
            int deviceWidth = (int) (254 * dm.density);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = deviceWidth;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.gravity = Gravity.CENTER;
                lp.alpha = 1.0f;
                mDialog.getWindow().setAttributes(lp);
                mDialog.getWindow().setBackgroundDrawableResource(
                        R.drawable.scrollbar_transparent);
            }
        }
        return mDialog;
    }

    /**
     * Receives the presses of createAndShow: onClose from the close view, onConfirm from the OK
     * button, each after dismissal.
     */
    public interface Listener {
        void onClose();

        void onConfirm();
    }

    /**
     * A plain two-button dialog: the confirm and the cancel button each close it and then call
     * their listener (none for null).
     */
    public static class Builder {
        private final AlertDialog.Builder builder;

        /**
         * Title and message are fixed at construction; each button is optional and added through
         * its setter before show.
         */
        public Builder(Context context, String title, String message) {
            builder = new AlertDialog.Builder(context).setTitle(title).setMessage(message);
        }

        public Builder setConfirmButton(String text, final View.OnClickListener listener) {
            builder.setPositiveButton(text, asDialogListener(listener));
            return this;
        }

        public Builder setCancelButton(String text, final View.OnClickListener listener) {
            builder.setNegativeButton(text, asDialogListener(listener));
            return this;
        }

        /**
         * Builds and shows in one step; the returned AlertDialog is the caller's handle for
         * dismissing it.
         */
        public AlertDialog show() {
            return builder.show();
        }

        /**
         * Adapts a view click listener to the dialog's button callback, handing it the pressed
         * Button looked up by the which index.
         */
        private static android.content.DialogInterface.OnClickListener asDialogListener(final View.OnClickListener listener) {
            return new android.content.DialogInterface.OnClickListener() {
                @Override
                public void onClick(android.content.DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onClick(((AlertDialog) dialog).getButton(which));
                    }
                }
            };
        }
    }
}

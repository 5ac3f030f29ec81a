/*
 * A dialog whose only content is a text view. setProgress rewrites that text with a label and a
 * percentage. Cancelling the dialog passes the dialog itself to the given CancelListener.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

/**
 * The progress dialog of a send: a line of text with the progress. The completion listener is
 * told as soon as it is set, which is when the send has finished.
 */
public class UploadDialog extends Dialog {

    public interface CancelListener {
        void onCancel(UploadDialog dialog);
    }

    public interface CompletionListener {
        void onSendSuccess();
    }

    private final TextView text;

    public UploadDialog(Context context, final CancelListener cancelListener) {
        super(context);
        text = new TextView(context);
        setContentView(text);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // With a null cancel listener, cancelling just closes the dialog.
                if (cancelListener != null) {
                    cancelListener.onCancel(UploadDialog.this);
                }
            }
        });
    }

    public void setProgress(String label, int done, int total) {
        // A total of 0 or less shows the label alone. done 3 of total 8 shows "label 37%", since
        // 300 / 8 rounds down.
        text.setText(total > 0 ? label + " " + (done * 100 / total) + "%" : label);
    }

    public void setCompletionListener(CompletionListener listener) {
        if (listener != null) {
            listener.onSendSuccess();
        }
    }
}

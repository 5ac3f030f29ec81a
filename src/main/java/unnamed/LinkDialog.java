/*
 * Builds the link dialog once around an EditText. setUrl pre-fills it, show displays it, and the
 * text stays between shows.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

/**
 * Asks for the link a post shows; confirming hands the text to the listener.
 */
public class LinkDialog {

    public interface OnConfirmListener {
        void onConfirm(String url);
    }

    private final AlertDialog dialog;
    private final EditText input;

    public LinkDialog(Activity activity, final OnConfirmListener listener) {
        input = new EditText(activity);
        input.setHint("请输入链接");
        dialog = new AlertDialog.Builder(activity)
                .setTitle("添加链接")
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // The text is trimmed, and an empty string still reaches the listener.
                        listener.onConfirm(input.getText().toString().trim());
                    }
                })
                .create();
    }

    public void setUrl(String url) {
        input.setText(url);
    }

    public void show() {
        dialog.show();
    }
}

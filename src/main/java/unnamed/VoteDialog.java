/*
 * Builds a dialog with four text inputs for poll options. When the positive button is pressed, it
 * hands the trimmed, non-empty entries to the listener. The inputs list is filled once in the
 * constructor and shared by the click handler and setOptions, so setOptions must run before show
 * to prefill the fields.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a post's poll: up to four options; confirming hands the non-empty ones to the listener.
 */
public class VoteDialog {
    /**
     * Number of inputs created; both setOptions and the confirm handler walk the inputs list, so
     * this one value sizes both.
     */
    private static final int OPTIONS = 4;

    public interface OnConfirmListener {
        void onConfirm(List<String> options);
    }

    private final AlertDialog dialog;
    private final List<EditText> inputs = new ArrayList<>();

    public VoteDialog(Activity activity, final OnConfirmListener listener) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (int i = 0; i < OPTIONS; i++) {
            EditText input = new EditText(activity);
            input.setHint("选项" + (i + 1));
            inputs.add(input);
            layout.addView(input);
        }
        dialog = new AlertDialog.Builder(activity)
                .setTitle("投票")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Blank entries are dropped rather than kept as empty slots: inputs "A",
                        // "", " B ", "" give the listener ["A", "B"]. If every input is blank, the
                        // listener gets an empty list.
                        ArrayList<String> options = new ArrayList<>();
                        for (EditText input : inputs) {
                            String text = input.getText().toString().trim();
                            if (!TextUtils.isEmpty(text)) {
                                options.add(text);
                            }
                        }
                        listener.onConfirm(options);
                    }
                })
                .create();
    }

    /** Fills the inputs with options chosen before. */
    public void setOptions(List<String> options) {
        for (int i = 0; i < inputs.size(); i++) {
            // Inputs past the end of the given list are cleared, and so are all of them when the
            // list is null; entries beyond the fourth are ignored. For example, ["x"] fills the
            // first input and empties the other three.
            inputs.get(i).setText(options != null && i < options.size() ? options.get(i) : "");
        }
    }

    public void show() {
        dialog.show();
    }
}

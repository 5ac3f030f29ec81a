/*
 * Non-cancelable dialog fragment that lists reason strings from its arguments as radio buttons in
 * a two-column grid, plus a footer radio with a free-text field, and reports one reason string
 * through ReasonCallback on confirm. Grid choices are kept as ReasonItem.selected flags. A grid
 * radio, the footer radio and the text field's focus each clear the other kind of choice and
 * redraw the grid, so choosing one kind of reason unselects the other. The callback is held in a
 * plain field set by newInstance, not in the arguments bundle.
 */
package cn.galbelor.zyspeed.ui.media.component;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.RadioButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.media.widget.LineEditText;

import java.util.ArrayList;
import java.util.List;

import unnamed.DisplayUtil;
import unnamed.InputTouchUtils;

public class FeedbackDialog extends DialogFragment {

    /**
     * Set only in newInstance; when null, confirm just dismisses without reporting.
     */
    ReasonCallback callback;

    /**
     * Per-reason state: the selected flag drives the grid radio, and title is both the shown and
     * the reported text.
     */
    class ReasonItem {
        boolean selected;
        private String title;

        ReasonItem(String title) {
            this.title = title;
        }
    }

    /**
     * Builds the dialog with the reason list under the "reasonList" argument, makes it
     * non-cancelable and drops the title bar.
     */
    public static FeedbackDialog newInstance(ArrayList<String> reasonList, ReasonCallback callback) {

        FeedbackDialog dialog = new FeedbackDialog();

        Bundle args = new Bundle();
        dialog.setArguments(args);
        args.putStringArrayList("reasonList", reasonList);
        dialog.callback = callback;
        dialog.setCancelable(false);
        dialog.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        return dialog;
    }


    @BindView(R.id.grid_feedback_reason)
    GridView gridFeedbackReason;
    @BindView(R.id.btn_cancel)
    Button btnCancel;
    @BindView(R.id.btn_confirm)
    Button btnConfirm;
    @BindView(R.id.rb_feedback_footer)
    RadioButton rbFeedbackFooter;
    @BindView(R.id.et_reason)
    LineEditText etReason;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_video_feedback, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Non-cancelable dialog, so back presses and outside touches do not dismiss it.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fresh params replace the window attributes each resume, giving full width and wrapped
        // height.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments or a missing list closes the dialog at once.
        if (getArguments() == null) {
            dismiss();
            return;
        }


        ArrayList<String> reasonList = getArguments().getStringArrayList("reasonList");

        if (reasonList == null) {
            dismiss();
            return;
        }

        final List<ReasonItem> reasonItems = new ArrayList<>();

        for (String s : reasonList) {
            // Each title gets a leading space, and that spaced text is what confirm reports:
            // "spam" is shown and reported as " spam".
            reasonItems.add(new ReasonItem(" " + s));
        }


        // Two columns; items fill row by row.
        gridFeedbackReason.setNumColumns(2);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reason is the first selected item's title, or an empty string if none; a checked
                // footer radio overrides it with the typed text, even when that text is empty. The
                // callback always gets a string before dismiss.
                if (callback != null) {
                    String reason = "";
                    for (ReasonItem item : reasonItems) {
                        if (item.selected) {
                            reason = item.title;
                            break;
                        }
                    }
                    if (rbFeedbackFooter.isChecked()) {
                        reason = etReason.getText().toString();
                    }
                    callback.onReasonSelected(reason);
                }
                dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });


        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return reasonItems.size();
            }

            @Override
            public Object getItem(int position) {
                return getReasonItem(position);
            }

            @Override
            public long getItemId(int position) {
                // All ids are 0.
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // A new cell is inflated on every call and convertView is ignored; the radio's
                // checked state is set before its listener is attached, so restoring the state
                // does not fire the listener.
                View view = View.inflate(getContext(), R.layout.view_video_feedback_other_reason, null);
                RadioButton radioButton = (RadioButton) view.findViewById(R.id.rb_feedback_footer);
                radioButton.setText(reasonItems.get(position).title);
                final ReasonItem clickedItem = getReasonItem(position);
                radioButton.setChecked(clickedItem.selected);
                radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // Checking a grid radio marks only its own item, unchecks the footer,
                        // clears and unfocuses the text field, hides the keyboard (failures are
                        // logged) and redraws so the other radios show unchecked.
                        if (isChecked) {
                            for (ReasonItem item : reasonItems) {
                                item.selected = item == clickedItem;
                            }
                            rbFeedbackFooter.setChecked(false);
                            etReason.setText("");
                            etReason.clearFocus();
                            try {
                                InputTouchUtils.hideSoftInput(FeedbackDialog.this.getView());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            notifyDataSetChanged();
                        }
                    }
                });
                return view;
            }

            public ReasonItem getReasonItem(int position) {
                return reasonItems.get(position);
            }
        };

        // Checking the footer clears every grid item, redraws, then focuses the text field and
        // shows the keyboard; unchecking does nothing.
        rbFeedbackFooter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    return;
                }
                for (ReasonItem reasonItem : reasonItems) {
                    reasonItem.selected = false;
                }
                adapter.notifyDataSetChanged();
                etReason.requestFocus();
                DisplayUtil.showSoftInput(etReason);
            }
        });

        // Gaining focus clears the grid choices and checks the footer radio; losing focus hides
        // the keyboard, logging any failure.
        etReason.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    for (ReasonItem reasonItem : reasonItems) {
                        reasonItem.selected = false;
                    }
                    rbFeedbackFooter.setChecked(true);
                    adapter.notifyDataSetChanged();
                } else {
                    try {
                        DisplayUtil.hideSoftInput(etReason);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The adapter is set last, after the footer and text-field listeners that refer to it.
        gridFeedbackReason.setAdapter(adapter);

    }

    @Override
    public void onPause() {
        // Hides the keyboard when the dialog pauses; failures are only logged.
        super.onPause();
        try {
            DisplayUtil.hideSoftInput(etReason);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Always false, matching the setCancelable(false) calls.
     */
    @Override
    public boolean isCancelable() {
        return false;
    }

    /**
     * Receives the chosen reason, which may be an empty string.
     */
    public interface ReasonCallback {
        public void onReasonSelected(String reason);
    }

}

/*
 * Shows a bottom sheet dialog fragment that offers two to four text options from the "lables"
 * argument array and reports each tap to an OptionListener with the option's index and text.
 * onCreateView inflates the layout and binds views through ButterKnife, and onViewCreated then
 * fills the labels. onActivityCreated stretches the window over the whole screen, and
 * onDestroyView releases the bindings. Tapping the background container or pressing back dismisses
 * the dialog.
 */
package cn.galbelor.zyspeed.ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.BaseDialogFragment;
import android.support.v7.app.AppCompatDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

/**
 * 自定义封装底部弹出菜单
 */
public class BottomPopedDialog extends BaseDialogFragment {

    /**
     * Slots 0 to 3 are the first, second, third and last text views; a third label goes into slot
     * 3, not slot 2.
     */
    @BindViews({R.id.first_textView, R.id.second_textView, R.id.third_textView, R.id.last_textView})
    TextView[] textViews;

    @BindView(R.id.second_divide)
    View secondDivide;

    public interface OptionListener{
        void onOptionSelected(int index, String option);
    }

    /**
     * May stay null; every click handler checks it before calling, so taps without a listener do
     * nothing.
     */
    private OptionListener optionListener;

    public void setOptionListener(OptionListener optionListener) {
        this.optionListener = optionListener;
    }

    /**
     * Set in onCreateView and released in onDestroyView, so its use must follow that order.
     */
    Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.bottom_poped_dialog, container, false);
        // Binding must come before onViewCreated, because setLabels reads textViews and
        // secondDivide.
        unbinder =  ButterKnife.bind(this, parentView);;
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // Callers must pass arguments holding a "lables" string array with at least two entries,
        // since setLabels reads indexes 0 and 1 directly.
        String[] lables = arguments.getStringArray("lables");

        setLabels(lables);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // fullscreen setup
        final Dialog dialog = getDialog();
        // Without a dialog there is no window to adjust, so the full-screen setup is skipped.
        if (dialog != null) {
            final Window window = getDialog().getWindow();
            if (window == null) {
                return;
            }
            // The check is strictly greater than KITKAT, so on API 19 the status bar stays opaque.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                window.setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                );
            }
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Filling both dimensions lets the layout's container cover the screen, so a tap
            // beside the options reaches dismiss.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The sheet theme comes from the app's styles, and cancel-on-outside-touch is enabled on
        // top of it.
        final AppCompatDialog dialog = new AppCompatDialog(
                getActivity(), R.style.ZuiyouTheme_SheetTheme);
        // click outside to cancel
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        // setup backpress
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Returning true consumes the back key so no other handler acts on it; any other
                // key falls through with false.
                if (i == KeyEvent.KEYCODE_BACK) {
                    // back pressed
                    BottomPopedDialog.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    @OnClick(R.id.container)
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Sets each visible text view to its label and wires a click that reports the label's own
     * index, so the reported index always matches the array position.
     */
    private void setLabels(final String[] lables){
        textViews[0].setText(lables[0]);
        textViews[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionListener != null) optionListener.onOptionSelected(0, lables[0]);
            }
        });

        textViews[1].setText(lables[1]);
        textViews[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (optionListener != null) optionListener.onOptionSelected(1, lables[1]);
            }
        });

        // With three labels, for example {"A","B","C"}, "C" is shown in the last slot but reported
        // as index 2, while the third slot and its divider are hidden.
        if (lables.length == 3) {
            textViews[3].setText(lables[2]);
            textViews[3].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionListener != null) optionListener.onOptionSelected(2, lables[2]);
                }
            });

            textViews[2].setVisibility(View.GONE);
            secondDivide.setVisibility(View.GONE);
        }else if (lables.length == 4) {
            textViews[2].setText(lables[2]);
            textViews[2].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionListener != null) optionListener.onOptionSelected(2, lables[2]);
                }
            });

            textViews[3].setText(lables[3]);
            textViews[3].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (optionListener != null) optionListener.onOptionSelected(3, lables[3]);
                }
            });
        } else {
            textViews[2].setVisibility(View.GONE);
            textViews[3].setVisibility(View.GONE);
            secondDivide.setVisibility(View.GONE);
        }
    }

}

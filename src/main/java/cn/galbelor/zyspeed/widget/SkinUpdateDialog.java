/*
 * A simple dialog that reuses the push-permission layout with its checkbox panel and notice
 * hidden, shows a title and content, and reports close and confirm taps to the listener given at
 * construction.
 */
package cn.galbelor.zyspeed.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.galbelor.zyspeed.R;

public class SkinUpdateDialog extends Dialog{

    @BindView(R.id.title)
    TextView diaologTitle;
    @BindView(R.id.content)
    TextView dialogContent;
    @BindView(R.id.notify)
    TextView notify;
    @BindView(R.id.checkbox_panel)
    LinearLayout checkboxPanel;
    @BindView(R.id.btn_ok)
    TextView confirm;
    @BindView(R.id.checkbox)
    ImageView checkBox;
    DialogActionListener listener;

    public SkinUpdateDialog(Context context, DialogActionListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setContentView(View.inflate(getContext(), R.layout.push_permission_container, null));
        // Binding must follow setContentView so that the annotated views can be found in the
        // inflated layout.
        ButterKnife.bind(this);
        this.listener = listener;
        if (checkboxPanel != null) {
            checkboxPanel.setVisibility(View.GONE);
        }
        if (notify != null) {
            notify.setVisibility(View.GONE);
        }
    }

    @Override
    public void show() {
        super.show();
    }

    public void setTitle(String title) {
        // Sets the layout's own title view, because the window title feature is turned off.
        diaologTitle.setText(title);
    }

    public void setContent(String content) {
        dialogContent.setText(content);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @OnClick(R.id.close)
    public void clickClose() {
        // The listener is called without a null check, so one must be passed in; it is notified
        // before the dialog is dismissed.
        listener.onClose();
        dismiss();
    }

    @OnClick(R.id.btn_ok)
    public void clickConfirmed() {
        // Unlike close, confirm dismisses first and notifies the listener afterwards.
        dismiss();
        listener.onConfirm();
    }

    @OnClick(R.id.checkbox_panel)
    public void clickCheckBox() {
        // The checkbox state is kept only as the image's selected flag, which nothing in this
        // class reads.
        if (checkBox.isSelected()) {
            checkBox.setSelected(false);
        } else {
            checkBox.setSelected(true);
        }
    }

    public interface DialogActionListener {
        void onClose();
        void onConfirm();
    }
}

/*
 * Dialog whose buttons and cancelability depend on the type passed in. Type 2 shows only the close
 * button. Type 3 cannot be cancelled and offers only a password button. Type 1 keeps the layout's
 * defaults. Clicks on close dismiss the dialog. Confirm opens the password screen for type 3, or
 * for type 1 opens the mode settings after ActionGuard passes. show() widens the window to the
 * screen width minus dpToPx(100) on a transparent background.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.home.youngmode.YoungInputPasswordActivity;
import cn.galbelor.zyspeed.ui.home.youngmode.YoungModeActivity;

public class YoungModeDialog extends Dialog implements View.OnClickListener  {

    private TextView tvTitle;
    private TextView descText;
    private TextView confirmText;
    private TextView closeText;
    private Activity activity;
    private int mType;

    //1 可进入青少年模式设置 2 可关闭 3 不可取消，需输入密码
    public YoungModeDialog(Activity activity, int type) {
        super(activity);
        this.activity = activity;
        this.mType =  type;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // With no window the method returns before setContentView, so the view fields stay null.
        if (window == null) {
            return;
        }
        // Window features must be requested before content is set, hence before setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_young_mode);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        descText = (TextView) findViewById(R.id.tvDesp);
        confirmText = (TextView) findViewById(R.id.tvConfirm);
        closeText = (TextView) findViewById(R.id.tvClose);

        if (mType == 2) {
            descText.setText("你已开启青少年模式，该模式提供青少年精选内容，但部分功能受限、使用时间受限。可以在我的->青少年模式中关闭。");
            confirmText.setVisibility(View.GONE);
            closeText.setText("暂不关闭");
        } else if (mType == 3) {
            // Type 3 hides the close button and cannot be cancelled, so entering the password is
            // the only action the dialog offers.
            setCancelable(false);
            setCanceledOnTouchOutside(false);

            tvTitle.setVisibility(View.VISIBLE);
            descText.setText("亲爱的右友，今天你已累计使用最右60分钟。根据青少年模式的规则，输入密码后才可以继续使用。请注意休息，合理安排使用时间。");
            confirmText.setText("输入密码");
            closeText.setVisibility(View.GONE);
        }

        confirmText.setOnClickListener(this);
        closeText.setOnClickListener(this);
    }

    /**
     * Size and background are set after super.show(), once onCreate has run and the window is in
     * use. For example, a 1080-pixel screen with dpToPx(100) of 300 gives a width of 780.
     */
    @Override
    public void show() {
        super.show();
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = outMetrics.widthPixels - DensityUtil.dpToPx(100.0F);
        getWindow().setAttributes(params);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvClose:
                dismiss();
                break;
            case R.id.tvConfirm:
                // For type 3 the dialog is not dismissed and stays non-cancelable while the
                // password screen opens.
                if (mType == 3) {
                    YoungInputPasswordActivity.open(activity,0,3);
                } else if (mType == 1) {

                    // Type 1 dismisses only if the guard allows opening the mode screen; type 2
                    // has no visible confirm button.
                    if (ActionGuard.check(activity, "home_tab", 1000, 0)) {
                        YoungModeActivity.open(activity,0);
                        dismiss();
                    }
                }
                break;
        }
    }
}

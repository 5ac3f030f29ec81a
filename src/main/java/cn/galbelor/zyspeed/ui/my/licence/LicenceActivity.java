/*
 * Opens a screen whose content comes entirely from the activity_licence layout.
 */
package cn.galbelor.zyspeed.ui.my.licence;

import android.content.Context;
import android.content.Intent;

import cn.galbelor.zyspeed.R;

import unnamed.BaseActivity;

/**
 * The licences of the open-source libraries the app is built with.
 */
public class LicenceActivity extends BaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, LicenceActivity.class));
    }

    @Override
    protected int getLayoutId() {
        // No code adds anything to this screen; everything shown is in the layout.
        return R.layout.activity_licence;
    }
}

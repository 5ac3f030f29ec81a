/*
 * Only provides a way to start the password screen with two int extras.
 */
package cn.galbelor.zyspeed.ui.home.youngmode;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseActivity;

/**
 * Asks for the young mode password. Only its way in is here yet: the page itself comes with its own screens.
 */
public class YoungInputPasswordActivity extends BaseActivity {

    /**
     * from 0: opened from the home screen; type says why (3: the time limit is reached).
     */
    public static void open(Context context, int from, int type) {
        // from and type go in under the keys from and type, and the screen is started without
        // waiting for a result.
        Intent intent = new Intent(context, YoungInputPasswordActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}

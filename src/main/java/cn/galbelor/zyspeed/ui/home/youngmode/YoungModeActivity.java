/*
 * Only provides a way to start the young mode screen with one int extra.
 */
package cn.galbelor.zyspeed.ui.home.youngmode;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseActivity;

/**
 * The young mode settings. Only its way in is here yet: the page itself comes with its own screens.
 */
public class YoungModeActivity extends BaseActivity {

    /**
     * from 0: opened from the home screen.
     */
    public static void open(Context context, int from) {
        // from is passed under the key from, and the screen starts without waiting for a result.
        Intent intent = new Intent(context, YoungModeActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}

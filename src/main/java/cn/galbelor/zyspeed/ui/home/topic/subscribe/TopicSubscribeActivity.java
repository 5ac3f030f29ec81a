package cn.galbelor.zyspeed.ui.home.topic.subscribe;

import android.content.Context;
import android.content.Intent;

import unnamed.BaseActivity;

/**
 * Topics to subscribe to. Only its way in is here yet: the page itself comes with its own screens.
 */
public class TopicSubscribeActivity extends BaseActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, TopicSubscribeActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}

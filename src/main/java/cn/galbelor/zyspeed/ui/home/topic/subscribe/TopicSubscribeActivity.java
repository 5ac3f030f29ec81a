/*
 * Reuses the topic square screen, changing only its title and the list it shows.
 */
package cn.galbelor.zyspeed.ui.home.topic.subscribe;

import android.content.Context;
import android.content.Intent;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.topic.topicsquare.TopicSquareActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics to subscribe to: the square's topics that the member does not follow yet.
 */
public class TopicSubscribeActivity extends TopicSquareActivity {

    public static void open(Context context) {
        context.startActivity(new Intent(context, TopicSubscribeActivity.class));
    }

    @Override
    protected void initData() {
        // The title is set after super.initData, so it is applied once the square's own setup has
        // run.
        super.initData();
        navBar.setTitle(getString(R.string.topic_subscribe));
    }

    @Override
    protected List<TopicInfoBean> shown(List<TopicInfoBean> topics) {
        // Builds a new list, in input order, of every topic whose atted is not 1. The input list
        // is left as it is, and an empty input gives an empty result.
        List<TopicInfoBean> shown = new ArrayList<>();
        for (TopicInfoBean topic : topics) {
            if (topic.atted != 1) {
                shown.add(topic);
            }
        }
        return shown;
    }
}

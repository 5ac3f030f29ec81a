/*
 * Reuses the escort-application screen for admin applications: only the kind of list asked for and
 * the bar's title differ. start uses the same "topic_id" key the parent's onCreate reads.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.content.Intent;

/**
 * The applications to become one of a topic's admins, each agreed to or refused by the master.
 */
public class TopicAdminManageActivity extends TopicEscortApplyActivity {

    public static void start(Context context, long topicId) {
        Intent intent = new Intent(context, TopicAdminManageActivity.class);
        intent.putExtra("topic_id", topicId);
        context.startActivity(intent);
    }

    @Override
    protected String applyType() {
        return "admin";
    }

    @Override
    public void initData() {
        super.initData();
        // Set after super.initData so this title replaces whatever the parent set.
        navBar.setTitle("小话事人申请");
    }
}

package cn.galbelor.zyspeed.ui.topic.deleteList;

import android.content.Context;
import android.content.Intent;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.networking.data.MemberInfo;

import unnamed.BaseActivity;

/**
 * The posts an admin or escort of a topic took down, opened from their row in the management.
 */
public class TopicDeletePostActivity extends BaseActivity {

    public static void open(Context context, MemberInfo member, long topicId) {
        Intent intent = new Intent(context, TopicDeletePostActivity.class);
        intent.putExtra("member", member);
        intent.putExtra("topic_id", topicId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_delete_post;
    }

    @Override
    public void initData() {
        MemberInfo member = getIntent().getParcelableExtra("member");
        if (member != null) {
            navBar.setTitle(member.nickName + "的删帖");
        }
    }
}

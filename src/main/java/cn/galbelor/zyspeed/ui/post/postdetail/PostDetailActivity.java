package cn.galbelor.zyspeed.ui.post.postdetail;

import android.content.Context;
import android.content.Intent;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import unnamed.BaseActivity;

/**
 * A post's page. Only its way in is here yet: the page itself comes with the post screens.
 */
public class PostDetailActivity extends BaseActivity {

    public static void open(Context context, PostDataBean post, String from) {
        Intent intent = new Intent(context, PostDetailActivity.class);
        intent.putExtra("post", post);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}

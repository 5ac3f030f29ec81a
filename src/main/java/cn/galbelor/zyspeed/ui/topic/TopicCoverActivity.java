/*
 * Shows one topic cover full size: the cover id comes in the intent and is turned into an image
 * URL once the layout is ready.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.content.Intent;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import unnamed.BaseActivity;
import unnamed.ImageUrls;

/**
 * A topic's cover, large.
 */
public class TopicCoverActivity extends BaseActivity {

    public static void start(Context context, long coverId) {
        Intent intent = new Intent(context, TopicCoverActivity.class);
        intent.putExtra("cover_id", coverId);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_topic_cover;
    }

    /**
     * A missing "cover_id" reads as 0 and is still handed to ImageUrls.topicCover.
     */
    @Override
    public void initData() {
        ((WebImageView) findViewById(R.id.topic_cover))
                .setWebImage(ImageUrls.topicCover(getIntent().getLongExtra("cover_id", 0), true));
    }
}

package cn.galbelor.zyspeed.ui.home.topic.voice;

import android.app.Activity;
import android.content.Intent;

import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import unnamed.BaseActivity;

/**
 * Records a voice post and publishes it with the text, topic and city the publish screen hands
 * over; a published post ends the screen with RESULT_OK.
 */
public class VoiceCreateActivity extends BaseActivity {

    public static void launch(Activity activity, String page, String from, TopicInfoBean topic,
            String content, String cityCode, int requestCode) {
        Intent intent = new Intent(activity, VoiceCreateActivity.class);
        intent.putExtra("page", page);
        intent.putExtra("from", from);
        intent.putExtra("topic", topic);
        intent.putExtra("content", content);
        intent.putExtra("city_code", cityCode);
        activity.startActivityForResult(intent, requestCode);
    }
}

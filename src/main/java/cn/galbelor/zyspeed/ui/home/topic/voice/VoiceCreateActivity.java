package cn.galbelor.zyspeed.ui.home.topic.voice;

import android.app.Activity;
import android.content.Intent;

import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import unnamed.BaseActivity;

/**
 * The voice post screen the publish screen opens with its text, topic and city. Only its launch
 * is here yet: recording (VoiceRecorder) and publishing the clip are not joined.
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

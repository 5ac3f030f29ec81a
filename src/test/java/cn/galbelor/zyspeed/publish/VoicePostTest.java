/*
 * Records a voice clip from the publish screen under ShadowMicrophone and checks the post the
 * server stores. The topic is handed to PublishPostActivity by calling onActivityResult directly
 * with request code 1, in place of running the picker. The voice button then starts
 * VoiceCreateActivity for a result. After the voice screen finishes with RESULT_OK and the server
 * holds the post, that result is passed back to the publish screen, which must then finish.
 */
package cn.galbelor.zyspeed.publish;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.dubbing.ShadowMicrophone;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.home.topic.voice.VoiceCreateActivity;
import cn.galbelor.zyspeed.ui.publish.PublishPostActivity;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AccountManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the publish screen, a voice post: the voice screen records a clip, publishes it
 * with the screen's text and topic, and the publish screen closes on its result.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1500dp", shadows = ShadowMicrophone.class)
public class VoicePostTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void recordAndPublish() throws Exception {
        // Member 1002 is the mid checked on the stored post.
        AccountManager.getPreferences().edit().putLong("account_mid", 1002).putBoolean("ageselected", true).commit();
        // Recording and storage permissions are granted before the voice screen starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.publish_item).performClick();
        main.findViewById(R.id.publish_post).performClick();
        // Two seconds on the main looper let the sheet close before the editor intent is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Intent open = shadowOf(main).getNextStartedActivity();
        PublishPostActivity publish = Robolectric.buildActivity(PublishPostActivity.class, open).setup().get();
        ((EditText) publish.findViewById(R.id.etContent)).setText("听听这个");
        // The topic picker's answer (the picker itself is job 1's test).
        TopicInfoBean topic = new TopicInfoBean();
        topic.topicID = 2;
        topic.topicName = "萌宠";
        // The picker's result shape: a TopicInfoBean under param_key_topic, for topic 2.
        Intent picked = new Intent().putExtra("param_key_topic", topic);
        // Request code 1 matches the code the editor uses when it starts the picker.
        publish.onActivityResult(1, Activity.RESULT_OK, picked);
        ShadowLooper.idleMainLooper();

        publish.findViewById(R.id.ivAddVoice).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult asked = shadowOf(publish).getNextStartedActivityForResult();
        assertEquals(VoiceCreateActivity.class.getName(), asked.intent.getComponent().getClassName());
        VoiceCreateActivity voice = Robolectric.buildActivity(VoiceCreateActivity.class, asked.intent).setup().get();

        // Record about a second and a half, then publish.
        voice.findViewById(R.id.voice_record).performClick();
        // Real wall-clock time passes between the two taps; 1.5 s of it ends up as the dur of 1
        // asserted below.
        Thread.sleep(1500);
        voice.findViewById(R.id.voice_record).performClick();
        // Publishing is enabled once the recording has stopped.
        assertTrue(voice.findViewById(R.id.voice_publish).isEnabled());
        voice.findViewById(R.id.voice_publish).performClick();
        // The voice screen finishes on its own after publishing, so the test polls for its
        // finishing.
        ServerRule.waitFor(voice::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(voice).getResultCode());
        ServerRule.waitFor(() -> stored() != null);
        JsonObject post = stored();
        assertEquals(2, post.get("topic_id").getAsLong());
        assertEquals(1002, post.get("mid").getAsLong());
        assertTrue(post.getAsJsonObject("audio").get("url").getAsString().length() > 0);
        assertEquals(1, post.getAsJsonObject("audio").get("dur").getAsInt());

        // The publish screen closes on the voice screen's result.
        publish.onActivityResult(asked.requestCode, Activity.RESULT_OK, null);
        assertTrue(publish.isFinishing());
    }

    /**
     * Returns the stored post whose content is the editor text, or null; the state is read under
     * its monitor.
     */
    private static JsonObject stored() {
        synchronized (server.server().state()) {
            for (JsonElement element : server.server().state().array("posts")) {
                if ("听听这个".equals(element.getAsJsonObject().get("content").getAsString())) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }
}

/*
 * Records one voice clip into a fixed cache file. On publish it reads that file back, sends it
 * Base64-encoded to the upload service, and turns the returned url into a voice draft for
 * DraftPublisher. The record button toggles between starting and stopping the recorder, and the
 * time between the two taps is the clip's duration. The publish button is disabled while a take
 * runs and while an upload is in flight, and is turned back on after a stop or a failure. The
 * extras put in by launch are read back only when the upload succeeds.
 */
package cn.galbelor.zyspeed.ui.home.topic.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.upload.UploadService;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import unnamed.ApiClient;
import unnamed.BaseActivity;
import unnamed.Callbacks;
import unnamed.DraftData;
import unnamed.DraftPublisher;
import unnamed.ErrorToaster;
import unnamed.VideoSpec;
import unnamed.VoiceRecorder;

/**
 * The voice post screen the publish screen opens with its text, topic and city: records a clip
 * with the recorder (tap to start, tap to stop), then publishes it with the text and topic and
 * returns RESULT_OK, on which the publish screen closes.
 */
public class VoiceCreateActivity extends BaseActivity {

    private VoiceRecorder recorder;
    /**
     * Every take is recorded to this one path, which publish reads back.
     */
    private String path;
    /**
     * The elapsedRealtime in ms at the start tap; durationMs is the gap between it and the stop
     * tap.
     */
    private long startedAt;
    private int durationMs;
    private TextView timeView;
    private TextView recordButton;
    private View publishButton;

    /**
     * The result comes back to the caller under requestCode. Page, content and topic are later
     * copied into the draft.
     */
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

    @Override
    protected int getLayoutId() {
        return R.layout.activity_voice_create;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mono 16-bit at 44.1 kHz (see VoiceRecorder for how the spec is read).
        recorder = new VoiceRecorder(new VideoSpec(44100, 1, 2));
        recorder.setErrorListener(new Callbacks.ErrorCallback() {
            @Override
            public void onError(Throwable error) {
                ErrorToaster.show(VoiceCreateActivity.this, error);
            }
        });
        path = new File(getCacheDir(), "voice_post.wav").getAbsolutePath();
        timeView = (TextView) findViewById(R.id.voice_time);
        recordButton = (TextView) findViewById(R.id.voice_record);
        publishButton = findViewById(R.id.voice_publish);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleRecording();
            }
        });
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
    }

    private void toggleRecording() {
        if (!recorder.hasStarted()) {
            // elapsedRealtime is used rather than wall-clock time because it counts steadily and
            // is unaffected by clock changes.
            startedAt = SystemClock.elapsedRealtime();
            recorder.start(path, 1f, new Callbacks.TimeSource() {
                @Override
                public long getTimeUs() {
                    return startedAt;
                }
            });
            recordButton.setText("停止");
            // Publishing is blocked until this take is stopped.
            publishButton.setEnabled(false);
            return;
        }
        durationMs = (int) (SystemClock.elapsedRealtime() - startedAt);
        recorder.stop(durationMs);
        recordButton.setText("重录");
        // Shows whole seconds rounded down, never below 1: 2500 ms shows 2" and 400 ms shows 1".
        timeView.setText(Math.max(1, durationMs / 1000) + "\"");
        publishButton.setEnabled(true);
    }

    /** Uploads the clip, then publishes the post with it and goes back to the publish screen. */
    private void publish() {
        // Disabled at once so a second tap cannot start a second upload; onError turns it back on.
        publishButton.setEnabled(false);
        // Uses the same rounding as the time label and is held final for the callbacks, so 3900 ms
        // gives 3.
        final int dur = Math.max(1, durationMs / 1000);
        Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                File file = new File(path);
                // The whole file is read into memory, in a buffer sized from file.length cast to
                // int.
                byte[] data = new byte[(int) file.length()];
                try (InputStream in = new FileInputStream(file)) {
                    int off = 0;
                    int n;
                    // read may return fewer bytes than asked, so the loop keeps going until the
                    // buffer is full or read returns no more data.
                    while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                        off += n;
                    }
                }
                JSONObject body = new JSONObject();
                // NO_WRAP keeps the Base64 text on one line, with no line breaks inside the JSON
                // string.
                body.put("data", Base64.encodeToString(data, Base64.NO_WRAP));
                body.put("fmt", "wav");
                body.put("dur", dur);
                return body;
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Func1<JSONObject, Observable<JSONObject>>() {
            @Override
            public Observable<JSONObject> call(JSONObject body) {
                // subscribeOn puts the file read on the io scheduler, and this upload request is
                // made from there.
                return ApiClient.create(UploadService.class).uploadAudio(body);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            // Runs on the main thread because of observeOn, so views and the activity result can
            // be touched here.
            @Override
            public void onNext(JSONObject uploaded) {
                Intent intent = getIntent();
                DraftData draft = new DraftData();
                draft.page = intent.getStringExtra("page");
                draft.content = intent.getStringExtra("content");
                draft.topic = intent.getParcelableExtra("topic");
                draft.medias = new ArrayList<>();
                draft.postType = 1;
                // The url in the upload reply becomes the draft's audio.
                draft.audioUrl = uploaded.optString("url");
                draft.audioDuration = dur;
                DraftPublisher.publish(draft);
                // The result is set before finish so the launching screen receives RESULT_OK.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Throwable e) {
                publishButton.setEnabled(true);
                ErrorToaster.show(VoiceCreateActivity.this, e);
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A take still running when the screen goes is stopped with the last measured duration
        // before the recorder is released.
        if (recorder.hasStarted()) {
            recorder.stop(durationMs);
        }
        recorder.release();
    }
}

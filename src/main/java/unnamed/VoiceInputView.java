/*
 * Implements a hold-to-talk voice recorder with speech recognition. Pressing the mic starts
 * recording. Release, cancel or a one-minute timeout stops it, and a finished panel then offers
 * playback or re-recording. A Handler on this view serves three message codes: 100 stops recording
 * automatically, 101 updates the elapsed-seconds counter, and 102 polls playback progress. Flags
 * shared by the touch listener, the recognizer callbacks and the handler decide whether the clip
 * is valid, and recordings shorter than one second are rejected. getVoiceData hands out the clip
 * only while it is valid.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.comment.soundnewvisual.SoundNewVisualView;
import cn.galbelor.zyspeed.ui.danmaku.VoiceInputAnimationView;

public class VoiceInputView extends BaseCommentView implements Handler.Callback, View.OnClickListener {

    private RelativeLayout rootView;

    private RelativeLayout inputLayout;
    private RelativeLayout finishedLayout;
    private RelativeLayout playLayout;

    private TextView rerecordButton;
    private ImageView micButton;
    private TextView timeCounter;
    private VoiceInputAnimationView animationView;
    private SoundNewVisualView visualView;
    private TextView resultText;

    /**
     * Created in bindViews with this view as its callback, so all three message codes end up in
     * handleMessage.
     */
    private Handler mHandler;
    private String voicePath;
    /**
     * Set at press time; recordDuration is measured from it in stopRecording, in milliseconds.
     */
    private long recordStartTime;
    private long recordDuration;
    private String recognizedText;

    /**
     * Set only by a recognizer result for a recording of at least 1000 ms; cleared by reset, by
     * recognizer errors and by too-short recordings.
     */
    private boolean hasValidVoice = false;
    /**
     * Set when the one-minute timer has already stopped recording, so the release that follows is
     * ignored once instead of stopping a second time.
     */
    private boolean timeoutFlag = false;
    /**
     * Set when the recognizer fails to start or the recognition fails; while set, stopRecording
     * does not show the finished panel.
     */
    private boolean recognizerFailed = false;
    private boolean playing = false;

    public interface VoiceInputListener {
        void onVoiceReady();

        void onRecognized(String text);

        void onRerecord();

        void onFail();
    }

    private VoiceInputListener listener;

    public VoiceInputView(Context context, VoiceInputListener listener) {
        super(context);
        this.listener = listener;
    }


    @Override
    protected View createView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.new_view_input_comment_voice, null);
        return view;
    }

    @Override
    protected void bindViews(View view) {
        rootView = (RelativeLayout) view.findViewById(R.id.rootViewVoice);
        inputLayout = (RelativeLayout) view.findViewById(R.id.rlVoiceInput);
        micButton = (ImageView) view.findViewById(R.id.ivVoiceInput);
        timeCounter = (TextView) view.findViewById(R.id.ivVoiceTimeCounter);
        animationView = (VoiceInputAnimationView) view.findViewById(R.id.ivVoiceAnimation);


        finishedLayout = (RelativeLayout) view.findViewById(R.id.rlVoiceInputFinished);
        resultText = (TextView) view.findViewById(R.id.label_recognizer_result);
        rerecordButton = (TextView) view.findViewById(R.id.btn_voice_rerecord);
        visualView = (SoundNewVisualView) view.findViewById(R.id.ivVoiceInputPlay);
        playLayout = (RelativeLayout) view.findViewById(R.id.rlPlayVoice);

        setupHandler();
        bindListeners();
    }

    private void setupHandler() {
        mHandler = new Handler(this);
    }

    private void bindListeners() {
        rerecordButton.setOnClickListener(this);
        visualView.setOnClickListener(this);
        micButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps the parent from intercepting the rest of this gesture, so the release or
                // cancel still reaches this listener.
                if (micButton.getParent() != null && micButton.getParent() instanceof ViewGroup) {
                    ((ViewGroup) micButton.getParent()).requestDisallowInterceptTouchEvent(true);
                }
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    showRecordingUi();
                    // The start time is stored before recording starts, so both the counter and
                    // the final duration are measured from the press.
                    recordStartTime = System.currentTimeMillis();
                    startRecording();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A release after an automatic stop only clears the flag.
                    if (timeoutFlag) {
                        timeoutFlag = false;
                        return true;
                    }
                    stopRecording();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancel is replayed on the button as a move and then ends the recording
                    // like a release.
                    micButton.requestFocusFromTouch();
                    event.setAction(MotionEvent.ACTION_MOVE);
                    micButton.onTouchEvent(event);
                    // Same one-time skip as for a release, applied after the cancel has been
                    // replayed.
                    if (timeoutFlag) {
                        timeoutFlag = false;
                        return true;
                    }
                    stopRecording();
                }
                return true;
            }
        });
    }

    private void startRecording() {
        pauseMusicPlayer();
        boolean result = VoiceRecognizer.getInstance()
                .start(new VoiceRecognizer.RecognizerCallback() {
                    @Override
                    public void onResult(String voicePath, String result) {
                        // Uses the recordDuration computed by stopRecording. For example, after an
                        // 800 ms recording, the path and text are still stored but hasValidVoice
                        // stays false.
                        boolean tooShort = recordDuration < 1000;
                        if (!tooShort) {
                            hasValidVoice = true;
                        }
                        VoiceInputView.this.voicePath = voicePath;
                        // An empty result goes through the failure path with no message, which
                        // puts the retry hint into the label.
                        if (TextUtils.isEmpty(result)) {
                            onRecognizeFailed(null);
                        } else {
                            recognizedText = result;
                            recognizerFailed = false;
                            resultText.setText(null);
                            if (listener != null) {
                                listener.onRecognized(recognizedText);
                            }
                        }
                    }

                    @Override
                    public void onError(int err, String s) {
                        // An error drops both the validity and the path; its message, if it has
                        // one, is shown as a toast.
                        hasValidVoice = false;
                        VoiceInputView.this.voicePath = null;
                        onRecognizeFailed(s);
                    }
                });
        if (result) {
            recognizerFailed = false;
            resultText.setText("语音正在转为文字...");
            // Any earlier timeout is removed first, and message 101 starts the counter right away.
            mHandler.removeMessages(100);
            // stop recording automatically after one minute
            mHandler.sendEmptyMessageDelayed(100, 60 * 1000);
            mHandler.sendEmptyMessage(101);
        } else {
            // If the recognizer cannot start, recognizerFailed keeps the finished panel from
            // showing when the button is released.
            recognizerFailed = true;
            ToastUtil.show("录音模块初始化失败");
        }
    }

    private void pauseMusicPlayer() {
        // Broadcasts the stock Android music service's pause command so that playback stops before
        // capture begins.
        Intent intent = new Intent("com.android.music.musicservicecommand");
        intent.putExtra("command", "pause");
        getContext().sendBroadcast(intent);
    }

    private void onRecognizeFailed(String err) {
        recognizedText = "";
        recognizerFailed = true;
        resultText.setText(null);
        // With no error text, the hint goes into the label; otherwise the label is cleared and the
        // error is toasted.
        if (TextUtils.isEmpty(err)) {
            resultText.setText("未能识别，请重录");
        } else {
            resultText.setText(null);
            ToastUtil.show(err);
        }
    }

    private void stopRecording() {
        // The recognizer and both timers are stopped before the duration is measured.
        VoiceRecognizer.getInstance().stop();
        mHandler.removeMessages(100);
        mHandler.removeMessages(101);
        recordDuration = System.currentTimeMillis() - recordStartTime;
        // Example: releasing after 700 ms shows a toast, resets the view and calls onFail, and no
        // finished panel appears; 1000 ms or more passes this check.
        boolean record_too_short = recordDuration < 1000;
        if (record_too_short) {
            ToastUtil.show("说话时间太短啦");
            voicePath = null;
            reset();
            hasValidVoice = false;
            listener.onFail();
        }
        // Whatever the outcome, the counter is hidden and the pulse animation stops.
        timeCounter.setVisibility(View.INVISIBLE);
        animationView.stopPulse();
        if (!recognizerFailed && !record_too_short) {
            showFinished();
        }
    }

    private void showFinished() {
        animationView.setVisibility(View.GONE);
        inputLayout.setVisibility(View.GONE);
        finishedLayout.setVisibility(View.VISIBLE);

        // Whole seconds, rounded down: 4700 ms gives 4.
        visualView.setSoundTime((int) (recordDuration / 1000));
        visualView.stopPlay();
        listener.onVoiceReady();
    }

    private void showRecordingUi() {
        micButton.setSelected(true);
        timeCounter.setVisibility(View.VISIBLE);
        timeCounter.setText("");
        animationView.setVisibility(View.VISIBLE);
        animationView.startPulse();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 100) {
            stopRecording();
            // The flag is set only when the recognizer has not failed, so after a failure the next
            // release runs stopRecording again.
            if (!recognizerFailed) timeoutFlag = true;
        } else if (msg.what == 101) {
            // Example: 2600 ms elapsed shows 2''. During the first second the counter stays blank.
            // The message reposts itself every 200 ms until stopRecording removes it.
            long duration = System.currentTimeMillis() - recordStartTime;
            int second = (int) (duration / 1000);
            if (second > 0) {
                timeCounter.setText(String.valueOf(second) + "''");
            }
            mHandler.sendEmptyMessageDelayed(101, 200);
        } else if (msg.what == 102) {
            long progress = AudioPlayer.getInstance().getCurrentPosition();
            // A negative position ends polling; otherwise polling repeats every 200 ms, and both
            // values are passed in milliseconds.
            if (progress < 0) mHandler.removeMessages(102);
            else mHandler.sendEmptyMessageDelayed(102, 200);
            if (visualView != null) visualView.setProgress((int) progress, (int) recordDuration);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        // Any click other than the play view stops playback first.
        if (v.getId() != R.id.ivVoiceInputPlay) {
            AudioPlayer.getInstance().stop();
        }
        switch (v.getId()) {
            case R.id.btn_voice_rerecord:
                // Re-recording returns to the mic layout and then sends both onRerecord and
                // onVoiceReady.
                reset();
                if (listener != null) {
                    listener.onRerecord();
                    listener.onVoiceReady();
                }
                break;
            case R.id.ivVoiceInputPlay:
                // Without a recorded path, the tap does nothing.
                if (TextUtils.isEmpty(voicePath)) break;
                // Toggles playback: starting passes the duration in whole seconds, and onFinished
                // clears playing and stops the progress polling.
                if (!playing) {
                    visualView.startPlay(true, 0, recordDuration / 1000);
                    AudioPlayer.getInstance().play(voicePath, new AudioPlayer.PlayerCallback() {

                        @Override
                        public void onFinished(String path) {
                            playing = false;
                            visualView.stopPlay();
                            mHandler.removeMessages(102);
                        }
                    });
                    playing = true;
                    // A delay of 0 starts the progress polling at once.
                    mHandler.sendEmptyMessageDelayed(102, 0);
                } else {
                    AudioPlayer.getInstance().stop();
                    playing = false;
                    visualView.stopPlay();
                    mHandler.removeMessages(102);
                }
                break;
        }
    }

    /**
     * Returns to the mic layout and drops the path and validity; recognizedText and recordDuration
     * keep their values.
     */
    public void reset() {
        visualView.stopPlay();
        finishedLayout.setVisibility(View.GONE);
        inputLayout.setVisibility(View.VISIBLE);
        playing = false;
        voicePath = null;
        hasValidVoice = false;
    }

    public boolean hasVoice() {
        return hasValidVoice;
    }

    /**
     * Hides both panels; show brings back whichever one hasValidVoice selects.
     */
    public void hideAll() {
        inputLayout.setVisibility(View.GONE);
        finishedLayout.setVisibility(View.GONE);
    }

    public void show() {
        if (hasValidVoice) {
            finishedLayout.setVisibility(View.VISIBLE);
            inputLayout.setVisibility(View.GONE);
        } else {
            finishedLayout.setVisibility(View.GONE);
            inputLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns null unless the clip is valid. dur is in whole seconds, and format is always "wav".
     */
    public VoiceClip getVoiceData() {
        if (hasValidVoice) {
            VoiceClip voice = new VoiceClip();
            voice.path = voicePath;
            voice.dur = (int) (recordDuration / 1000);
            voice.format = "wav";
            return voice;
        }
        return null;
    }
}

/* Stand-in for the iFlytek speech SDK's SpeechRecognizer (not served): there is no engine and no
   microphone here. A session "hears" the clip handed to injectSpeech, if any: when listening stops
   it writes that clip to the ASR_AUDIO_PATH parameter's file and answers its text; with no clip it
   answers the SDK's "no speech" error. Answers come on the main thread, after stopListening. */
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

public class SpeechRecognizer {

    private static SpeechRecognizer recognizer;
    private static byte[] injectedAudio;
    private static String injectedText;

    private final HashMap<String, String> params = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private RecognizerListener listener;

    private SpeechRecognizer() {
    }

    /**
     * initListener is never called here, while the iFlytek SDK reports to onInit once its engine
     * is ready.
     */
    public static synchronized SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
        if (SpeechUtility.getUtility() == null) {
            return null;
        }
        if (recognizer == null) {
            recognizer = new SpeechRecognizer();
        }
        return recognizer;
    }

    /**
     * The clip the next listening session hears: its audio and the text it says.
     */
    public static synchronized void injectSpeech(byte[] audio, String text) {
        injectedAudio = audio;
        injectedText = text;
    }

    public boolean setParameter(String key, String value) {
        params.put(key, value);
        return true;
    }

    public int startListening(RecognizerListener listener) {
        if (this.listener != null) {
            return ErrorCode.ERROR_ENGINE_BUSY;
        }
        this.listener = listener;
        listener.onBeginOfSpeech();
        return ErrorCode.SUCCESS;
    }

    public boolean isListening() {
        return listener != null;
    }

    /**
     * Sessions end only here in this stub; the iFlytek recognizer also ends one by itself when the
     * speaker falls silent.
     */
    public void stopListening() {
        final RecognizerListener current = listener;
        listener = null;
        if (current == null) {
            return;
        }
        final byte[] audio;
        final String text;
        synchronized (SpeechRecognizer.class) {
            audio = injectedAudio;
            text = injectedText;
            injectedAudio = null;
            injectedText = null;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                current.onEndOfSpeech();
                if (audio == null) {
                    current.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦"));
                    return;
                }
                String path = params.get(SpeechConstant.ASR_AUDIO_PATH);
                if (!TextUtils.isEmpty(path)) {
                    try {
                        File file = new File(path);
                        if (file.getParentFile() != null) {
                            file.getParentFile().mkdirs();
                        }
                        FileOutputStream out = new FileOutputStream(file);
                        out.write(audio);
                        out.close();
                    } catch (IOException e) {
                        current.onError(new SpeechError(ErrorCode.ERROR_FILE_ACCESS, "音频保存失败"));
                        return;
                    }
                }
                current.onResult(new RecognizerResult(text == null ? "" : text), true);
            }
        });
    }

    public void cancel() {
        listener = null;
    }
}

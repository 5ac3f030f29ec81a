/*
 * Singleton around one speech SDK recognizer, created on first use from SpeechHelper's context and
 * then reused. start sets the language, WAV format and a new cache-file path, then listens with a
 * listener that collects the results and passes the whole text to the callback on the last one.
 * stop does nothing until a recognizer exists.
 */
package unnamed;

import android.content.Context;

import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;

/**
 * Voice input through the speech SDK: records while listening, keeps the recording as a WAV file
 * and turns it into text. One session at a time; the callback hears once, on the main thread.
 */
public class VoiceRecognizer {

    public interface RecognizerCallback {
        void onResult(String voicePath, String result);

        void onError(int err, String s);
    }

    private static final VoiceRecognizer instance = new VoiceRecognizer();

    private SpeechRecognizer recognizer;

    public static VoiceRecognizer getInstance() {
        return instance;
    }

    /**
     * Starts listening; false when the SDK is not ready or is busy, and then the callback never
     * hears.
     */
    public boolean start(final RecognizerCallback callback) {
        Context context = SpeechHelper.getContext();
        if (context == null) {
            return false;
        }
        if (recognizer == null) {
            // A null result leaves the field null, so the next start tries to create the
            // recognizer again.
            recognizer = SpeechRecognizer.createRecognizer(context, null);
            if (recognizer == null) {
                return false;
            }
        }
        File dir = new File(context.getCacheDir(), "voice");
        dir.mkdirs();
        // The timestamp gives each session its own file, so earlier recordings are not
        // overwritten; nothing here deletes them.
        final String path = new File(dir, "voice_" + System.currentTimeMillis() + ".wav").getAbsolutePath();
        recognizer.setParameter(SpeechConstant.LANGUAGE, "zh_cn");
        recognizer.setParameter(SpeechConstant.AUDIO_FORMAT, "wav");
        // The parameters are set on every start because the recognizer is shared and the path
        // changes per session.
        recognizer.setParameter(SpeechConstant.ASR_AUDIO_PATH, path);
        int code = recognizer.startListening(new RecognizerListener() {
            // Each session gets a new listener, so text from an earlier session never mixes into
            // this one.
            private final StringBuilder text = new StringBuilder();

            @Override
            public void onBeginOfSpeech() {
            }

            @Override
            public void onEndOfSpeech() {
            }

            @Override
            public void onResult(RecognizerResult result, boolean isLast) {
                text.append(result.getResultString());
                // Results before the last are only appended; e.g. parts A and then B, the last,
                // give one callback with AB.
                if (isLast) {
                    callback.onResult(path, text.toString());
                }
            }

            @Override
            public void onError(SpeechError error) {
                // The text collected so far is dropped; only the SDK's error code and description
                // are passed on.
                callback.onError(error.getErrorCode(), error.getErrorDescription());
            }
        });
        // Only ErrorCode.SUCCESS counts as started.
        return code == ErrorCode.SUCCESS;
    }

    public void stop() {
        if (recognizer != null) {
            recognizer.stopListening();
        }
    }
}

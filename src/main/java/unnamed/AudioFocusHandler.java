/*
 * Turns Android audio focus changes into two abstract callbacks. Subclasses implement onPause and
 * onResume, and give the listener from getFocusListener to the AudioManager. Every change is
 * logged through DebugLog and then passed to the optional onFocusChange hook, after any pause or
 * resume has run.
 */
package unnamed;

public abstract class AudioFocusHandler {


    private android.media.AudioManager.OnAudioFocusChangeListener focusListener = new android.media.AudioManager.OnAudioFocusChangeListener() {

        @Override
        public void onAudioFocusChange(int focusChange) {
            // All three loss kinds, including the duckable one, pause rather than lower the
            // volume. Only AUDIOFOCUS_GAIN resumes, and any other value is just logged.
            if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                onPause();
                DebugLog.i("AudioFocus", "focusChange:"+focusChange +  " AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
            } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS) {
                onPause();
                DebugLog.i("AudioFocus", "focusChange:"+focusChange +  " AudioManager.AUDIOFOCUS_LOSS");
            } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                onPause();
                DebugLog.i("AudioFocus", "focusChange:"+focusChange +  " AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
            } else if (focusChange == android.media.AudioManager.AUDIOFOCUS_GAIN) {
                onResume();
                DebugLog.i("AudioFocus", "focusChange:"+focusChange +  " AudioManager.AUDIOFOCUS_GAIN");
            } else {
                DebugLog.i("AudioFocus", "focusChange:"+focusChange);
            }
            onFocusChange(focusChange);
        }
    };

    /**
     * Returns the one listener created with this object, so the same instance can be given both
     * when requesting focus and when abandoning it.
     */
    public final android.media.AudioManager.OnAudioFocusChangeListener getFocusListener() {
        return focusListener;
    }

    public abstract void onPause();

    public abstract void onResume();

    public void onFocusChange(int focusChange) {
    }
}

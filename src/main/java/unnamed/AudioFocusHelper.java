/*
 * Requests and abandons Android audio focus around media playback, keeping one request object and
 * a held flag so repeated start or stop calls act only once. start builds the request lazily and
 * asks for focus in the form the running API level supports; stop gives focus back in the matching
 * form. Focus changes reach the listener the handler supplies.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.support.v4.media.AudioAttributesCompat;

import com.izuiyou.common.base.BaseApplication;

/**
 * Holds the audio focus while media plays: start asks for it, stop gives it back. The handler
 * hears when another app takes it or gives it back.
 */
public class AudioFocusHelper {
    private final AudioFocusHandler handler;
    private AudioFocusRequestCompat request;
    /**
     * True only after a grant; keeps start from asking twice and stop from abandoning focus that
     * was never held.
     */
    private boolean held;

    public AudioFocusHelper(AudioFocusHandler handler) {
        this.handler = handler;
    }

    public void start() {
        AudioManager manager = audioManager();
        if (manager == null || held) {
            return;
        }
        // Built on the first start and reused, so stop on Android O and later abandons with the
        // same request that was granted.
        if (request == null) {
            request = new AudioFocusRequestCompat.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setFocusListener(handler.getFocusListener())
                    .setAudioAttributes2(new AudioAttributesCompat.Builder()
                            .setUsage(AudioAttributesCompat.USAGE_MEDIA)
                            .setContentType(AudioAttributesCompat.CONTENT_TYPE_MOVIE)
                            .build())
                    .setWillPauseWhenDucked2(true)
                    .build2();
        }
        int result;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            result = manager.requestAudioFocus(request.buildFocusRequest());
        } else {
            result = manager.requestAudioFocus(handler.getFocusListener(), AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN);
        }
        // Any answer other than granted, delayed included, leaves held false, so the next start
        // asks again.
        held = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void stop() {
        AudioManager manager = audioManager();
        if (manager == null || !held) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && request != null) {
            manager.abandonAudioFocusRequest(request.buildFocusRequest());
        } else {
            manager.abandonAudioFocus(handler.getFocusListener());
        }
        held = false;
    }

    private static AudioManager audioManager() {
        return (AudioManager) BaseApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
    }
}

/*
 * Holds the settings of an audio focus request in an immutable object that the nested Builder
 * fills in, and turns them into a platform AudioFocusRequest on demand. Callers create a Builder
 * with the gain type, call its setters in any order, call build2, and later call
 * buildFocusRequest. The listener, handler and attribute wrapper are stored as given.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.AudioAttributesCompat;

class AudioFocusRequestCompat {

    private final int focusGain;
    private final android.media.AudioManager.OnAudioFocusChangeListener focusListener;
    private final Handler handler;
    private final AudioAttributesCompat audioAttributes;
    private final boolean willPauseWhenDucked;
    private final boolean delayedFocusGain;

    private AudioFocusRequestCompat(int focusGain,
                                    android.media.AudioManager.OnAudioFocusChangeListener l, Handler handler,
                                    AudioAttributesCompat attr, boolean pauseOnDuck, boolean delayedFocus) {
        this.focusGain = focusGain;
        this.focusListener = l;
        this.handler = handler;
        this.audioAttributes = attr;
        this.willPauseWhenDucked = pauseOnDuck;
        this.delayedFocusGain = delayedFocus;
    }

    /**
     * @return the audio focus gain type.
     */
    public int getFocusGain() {
        return focusGain;
    }
    public AudioAttributesCompat getAudioAttributesCompat(){
        return audioAttributes;
    }

    /**
     * @return whether the system will delay granting focus.
     */
    public boolean acceptsDelayedFocusGain() {
        return delayedFocusGain;
    }

    android.media.AudioManager.OnAudioFocusChangeListener getFocusListener() {
        return focusListener;
    }

    /**
     * Unwraps the compat attributes into the platform type, or yields null when no attributes were
     * set. The cast assumes the wrapped object is a platform AudioAttributes.
     */
    android.media.AudioAttributes getAudioAttributes() {
        return audioAttributes != null?(AudioAttributes)audioAttributes.unwrap():null;
    }

    /**
     * Copies every stored setting into the platform builder. AudioFocusRequest exists only from
     * API level 26, so callers on older releases must not reach this method.
     */
    AudioFocusRequest buildFocusRequest() {
        return new AudioFocusRequest.Builder(focusGain)//设置音频的焦点类型
                .setAudioAttributes(getAudioAttributes())//设置路由信息
                .setAcceptsDelayedFocusGain(delayedFocusGain)
                .setWillPauseWhenDucked(willPauseWhenDucked)
                .setOnAudioFocusChangeListener(focusListener, handler)
                .build();
    }

    /**
     * Mutable collector for the request settings. Fields left unset stay null or false and are
     * passed on unchanged by build2.
     */
    public static final class Builder {
        private int focusGain;
        private android.media.AudioManager.OnAudioFocusChangeListener focusListener;
        private Handler handler;
        private AudioAttributesCompat audioAttributes;
        private boolean willPauseWhenDucked;
        private boolean delayedFocusGain;

        public Builder(int focusGain) {
            this.focusGain = focusGain;
        }

        /**
         * Uses a Handler on the main looper, so focus changes for a request built from this
         * Builder are delivered on the main thread.
         */
        public Builder setFocusListener(android.media.AudioManager.OnAudioFocusChangeListener l) {
            return setFocusListener(l, new Handler(Looper.getMainLooper()));
        }

        public Builder setFocusListener(android.media.AudioManager.OnAudioFocusChangeListener l, Handler handler){
            this.focusListener = l;
            this.handler = handler;
            return this;
        }

        public Builder setAudioAttributes2(AudioAttributesCompat aa) {
            this.audioAttributes = aa;
            return this;
        }

        public Builder setWillPauseWhenDucked2(boolean pauseOnDuck) {
            this.willPauseWhenDucked = pauseOnDuck;
            return this;
        }

        public Builder setDelayedFocusGain(boolean acceptDelayedFocusGain) {
            this.delayedFocusGain = acceptDelayedFocusGain;
            return this;
        }

        /**
         * Each call makes a new request from the current field values, so one Builder can produce
         * several requests. Later setter calls do not affect requests already built.
         */
        public AudioFocusRequestCompat build2() {
            return new AudioFocusRequestCompat(focusGain, focusListener, handler,
                    audioAttributes,
                    willPauseWhenDucked, delayedFocusGain);
        }
    }
}

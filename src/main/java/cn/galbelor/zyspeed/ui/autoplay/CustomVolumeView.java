/*
 * The key handlers drive both the system media volume and this view's visibility. A key down
 * adjusts the stream and shows the bar, and a key up schedules hideTask after SHOW_TIME. onDraw
 * asks AudioManager for the level on every draw, so the bar shows the stream's actual volume,
 * including changes made outside this view.
 */
package cn.galbelor.zyspeed.ui.autoplay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

/**
 * The media browser's volume bar: the volume keys change the media volume, and the bar shows the
 * new level for a moment across the top of the page.
 */
public class CustomVolumeView extends View {
    /**
     * Milliseconds between the last key release and hiding the bar.
     */
    private static final long SHOW_TIME = 1500;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final AudioManager audioManager;

    private final Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            setVisibility(INVISIBLE);
        }
    };

    public CustomVolumeView(Context context) {
        this(context, null);
    }

    public CustomVolumeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getSystemService may return null. Every use below checks for that.
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        paint.setColor(0xFFFFFFFF);
        // Hidden until the first volume key.
        setVisibility(INVISIBLE);
    }

    /**
     * One step up or down the media volume, shown at once.
     */
    public void onVolumeKeyDown(int keyCode) {
        if (audioManager != null) {
            // The flags are 0, so the system shows no volume panel of its own, and this bar is the
            // only feedback.
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                    keyCode == KeyEvent.KEYCODE_VOLUME_UP ? AudioManager.ADJUST_RAISE : AudioManager.ADJUST_LOWER, 0);
        }
        // Cancels a hide left pending by an earlier key up, so repeated presses keep the bar
        // showing.
        removeCallbacks(hideTask);
        setVisibility(VISIBLE);
        invalidate();
    }

    /**
     * The key is let go: the bar goes a moment later.
     */
    public void onVolumeKeyUp() {
        // Removing first keeps a single pending hide. Otherwise an earlier post could hide the bar
        // before the full delay after the last release.
        removeCallbacks(hideTask);
        postDelayed(hideTask, SHOW_TIME);
    }

    /**
     * The media volume as a share of its highest.
     */
    public float getLevel() {
        if (audioManager == null) {
            return 0;
        }
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // A max of 0 would divide by zero, so it gives 0 instead. Example: volume 5 of a max of 15
        // gives about 0.33.
        return max <= 0 ? 0 : audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float left = getPaddingLeft();
        // The filled width is the width inside the padding times the level. Example: with 300 px
        // inside the padding and a level of 0.5, right is left plus 150.
        float right = left + (getWidth() - getPaddingLeft() - getPaddingRight()) * getLevel();
        canvas.drawRect(left, top, right, bottom, paint);
    }
}

/*
 * Static keyboard and touch helpers for text inputs. Showing and hiding go through DisplayUtil,
 * and resetTouch cancels an ongoing gesture. bind ties a panel's height to the keyboard through
 * KeyboardUtil and relays its visibility changes.
 */
package unnamed;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import cn.dreamtobe.kpswitch.IPanelHeightTarget;
import cn.dreamtobe.kpswitch.util.KeyboardUtil;

/**
 * Keyboard handling for text inputs.
 */
public class InputTouchUtils {

    /**
     * A finger put down elsewhere while the input has the focus closes the keyboard.
     */
    public static void handleTouch(MotionEvent event, EditText input) {
        // Any ACTION_DOWN passed in counts; where the touch lands is not looked at. Only the down
        // action triggers, so the moves and the up of the same gesture do not hide the keyboard
        // again.
        if (input != null && event.getActionMasked() == MotionEvent.ACTION_DOWN && input.hasFocus()) {
            DisplayUtil.hideSoftInput(input);
        }
    }

    public static void showKeyboard(EditText input) {
        // Focus is requested first so the keyboard has a view to type into.
        input.requestFocus();
        DisplayUtil.showSoftInput(input);
    }

    /**
     * Unlike hideSoftInput, this does not check for null; a null input goes straight to
     * DisplayUtil.
     */
    public static void hideKeyboard(EditText input) {
        DisplayUtil.hideSoftInput(input);
    }

    public static void hideSoftInput(View view) {
        if (view != null) {
            DisplayUtil.hideSoftInput(view);
        }
    }

    /**
     * Ends any gesture under way in the view's hierarchy (a cancel event), so its touch handlers
     * start over; a page coming back to the front or closing does this.
     */
    public static void resetTouch(View view) {
        if (view == null) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        // The cancel event has time now at both down and event time, sits at 0,0 and has no meta
        // state. Coordinates do not matter for a cancel.
        MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        view.dispatchTouchEvent(cancel);
        // The event comes from MotionEvent's pool, so it goes back once dispatch has returned.
        cancel.recycle();
    }

    /** Hears the keyboard come and go. */
    public interface Listener {
        void onVisibilityChanged(boolean visible);
    }

    /**
     * Keeps the panel below the input as high as the keyboard and tells the listener when the
     * keyboard shows or hides.
     */
    public static void bind(Activity activity, IPanelHeightTarget panel, final Listener listener) {
        KeyboardUtil.attach(activity, panel, new KeyboardUtil.OnKeyboardShowingListener() {
            @Override
            public void onKeyboardShowing(boolean showing) {
                // The listener is called without a null check, so bind needs a non-null listener.
                listener.onVisibilityChanged(showing);
            }
        });
    }
}

package unnamed;

import android.app.Activity;
import android.view.MotionEvent;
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
        if (input != null && event.getActionMasked() == MotionEvent.ACTION_DOWN && input.hasFocus()) {
            DisplayUtil.hideSoftInput(input);
        }
    }

    public static void showKeyboard(EditText input) {
        input.requestFocus();
        DisplayUtil.showSoftInput(input);
    }

    public static void hideKeyboard(EditText input) {
        DisplayUtil.hideSoftInput(input);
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
                listener.onVisibilityChanged(showing);
            }
        });
    }
}

package unnamed;

import android.view.MotionEvent;
import android.widget.EditText;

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
}

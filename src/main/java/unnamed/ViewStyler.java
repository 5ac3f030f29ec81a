/*
 * Holds one cursor drawable id in a process-wide static field: setCursorDrawable writes it, and
 * applyCursorDrawable reads it for each TextView passed in.
 */
package unnamed;

import android.os.Build;
import android.widget.TextView;

/**
 * App-wide look of text fields: the cursor drawable that BaseLoaderPlugin gives every EditText it
 * makes.
 */
public class ViewStyler {
    private static int cursorDrawableRes;

    public static void setCursorDrawable(int drawableRes) {
        cursorDrawableRes = drawableRes;
    }

    /**
     * Sets the cursor drawable on API 29 and later, where TextView has a setter for it; earlier
     * versions keep the theme's cursor. Nothing is done before setCursorDrawable has run.
     */
    static void applyCursorDrawable(TextView textView) {
        // Id 0 means none has been set, since 0 is never a valid resource id.
        if (cursorDrawableRes != 0 && Build.VERSION.SDK_INT >= 29) {
            textView.setTextCursorDrawable(cursorDrawableRes);
        }
    }
}

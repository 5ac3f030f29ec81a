/*
 * Static helpers that read a window's bottom inset and set a text view's compound drawables,
 * either from resource ids or from a given drawable.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Window;
import android.view.WindowInsets;
import android.widget.TextView;

/**
 * View and window measuring helpers.
 */
public class TextViewUtil {

    /**
     * Height of the navigation bar at the bottom of the window, or 0 when there is none or the
     * window is not attached yet. Before API 23 the insets cannot be read, so 0.
     */
    public static int getNavigationBarHeight(Window window) {
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0;
        }
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        // Stable insets assume the system bars are shown, so the height stays the same while the
        // navigation bar is temporarily hidden.
        return insets == null ? 0 : insets.getStableInsetBottom();
    }

    /**
     * Sets the drawables around the text by resource id; 0 for none.
     */
    public static void setDrawables(TextView textView, int left, int top, int right, int bottom) {
        // Intrinsic bounds size each drawable to its own dimensions; an id of 0 clears that side.
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    public static void setCompoundDrawables(TextView textView, int left, int top, int right, int bottom) {
        // The same as setDrawables, under another name.
        setDrawables(textView, left, top, right, bottom);
    }

    /**
     * As setDrawables, with the top drawable given itself.
     */
    public static void setCompoundDrawables(TextView textView, int left, Drawable top, int right, int bottom) {
        Context context = textView.getContext();
        // The ids are resolved here because this overload takes a Drawable for the top; a null top
        // clears the top side, and ContextCompat loads each drawable correctly on every API level.
        textView.setCompoundDrawablesWithIntrinsicBounds(left == 0 ? null : ContextCompat.getDrawable(context, left), top,
                right == 0 ? null : ContextCompat.getDrawable(context, right),
                bottom == 0 ? null : ContextCompat.getDrawable(context, bottom));
    }
}

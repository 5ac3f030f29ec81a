/*
 * Shows and hides the soft keyboard through InputMethodManager, converts dp and sp to pixels, and
 * judges whether the keyboard is open. The many overloads all lead into hideSoftInput(Context,
 * View) and showSoftInput(View, Context), which return quietly on null input.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard and unit helpers.
 */
public class DisplayUtil {

    /**
     * Hides the keyboard that belongs to view's window. A null view does nothing.
     */
    public static void hideSoftInput(Context context, View view) {
        if (context == null || view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // The window token names the whole window, so any view in it hides the keyboard, not
            // only the focused one.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void hideSoftInput(View view) {
        if (view != null) {
            hideSoftInput(view.getContext(), view);
        }
    }

    /**
     * Hides the keyboard of the activity's window, from its focused view or else its decor view.
     */
    public static void hideSoftInput(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            // The decor view lives in the same window, so its token works when nothing has focus.
            view = activity.getWindow().getDecorView();
        }
        hideSoftInput(activity, view);
    }

    public static void hideSoftInputFrom(Activity activity, View view) {
        hideSoftInput(activity, view);
    }

    public static void hideKeyboard(Activity activity) {
        hideSoftInput(activity);
    }

    public static void hideKeyboard(Activity activity, View view) {
        hideSoftInput(activity, view);
    }

    /**
     * An empty call does nothing, and null entries are skipped by hideSoftInput(View).
     */
    public static void hideKeyboard(View... views) {
        for (View view : views) {
            hideSoftInput(view);
        }
    }

    /**
     * Focuses view and shows the keyboard for it.
     */
    public static void showSoftInput(View view, Context context) {
        if (view == null || context == null) {
            return;
        }
        // The view is focused first because the input method serves the focused view;
        // SHOW_IMPLICIT marks the request as not made by the user.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void showSoftInput(View view) {
        if (view != null) {
            showSoftInput(view, view.getContext());
        }
    }

    public static void showKeyboard(View view, Context context) {
        showSoftInput(view, context);
    }

    public static int dpToPx(float dp, Context context) {
        // Adding 0.5 before the cast rounds positive values half up: 1.5 dp at density 3 gives
        // 4.5, then 5.0, then 5. For negative values the cast truncates toward zero, so -4.5 gives
        // -4.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    public static int spToPx(float sp, Context context) {
        // Same rounding as dpToPx; sp also follows the user's font scale.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Whether the soft keyboard is up over the activity: its window's visible frame is at least a
     * quarter shorter than the window.
     */
    public static boolean isSoftInputShown(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return false;
        }
        View decor = activity.getWindow().getDecorView();
        android.graphics.Rect frame = new android.graphics.Rect();
        decor.getWindowVisibleDisplayFrame(frame);
        int height = decor.getRootView().getHeight();
        // A 2000 px window whose visible frame is 1200 px differs by 800, which is more than 500,
        // so this is true. Before layout the height is 0 and the answer is false.
        return height > 0 && height - frame.height() > height / 4;
    }
}

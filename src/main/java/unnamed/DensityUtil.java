/*
 * Static screen helpers: dp and sp to pixels, screen sizes and scaling a rect, plus a few relays
 * to ToastUtil and DebugLog. density starts at -1 and is filled from the application context on
 * the first conversion, or earlier by init.
 */
package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import com.izuiyou.common.base.BaseApplication;
import android.graphics.Rect;

/**
 * dp to px and screen sizes.
 */
public class DensityUtil {
    private static float density = -1;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        // A negative value means not set yet; once set, later calls reuse the cached value even
        // after the configuration changes.
        if (density < 0) {
            init(BaseApplication.getAppContext());
        }
        // Adding 0.5 before truncating rounds positive values to the nearest pixel, e.g. 11dp at
        // density 1.5 is 16.5, which becomes 17 after adding 0.5 and truncating.
        return (int) (dp * density + 0.5f);
    }

    public static int toPx(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
        return dpToPx(dp);
    }

    public static int dp(float dp) {
        return dpToPx(dp);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenWidth() {
        return getScreenWidth(BaseApplication.getAppContext());
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight() {
        return BaseApplication.getAppContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int sp2px(float sp) {
        // Uses scaledDensity, read fresh on every call, so the result follows the user's font
        // scale.
        return (int) (sp * BaseApplication.getAppContext().getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * A failed request: its message is shown.
     */
    public static void handleError(Throwable throwable) {
        ToastUtil.showError(throwable);
    }

    public static void logError(Throwable throwable) {
        DebugLog.logError(throwable);
    }

    /**
     * Tells what the official badge means.
     */
    public static void showOfficialInfo(Context context) {
        ToastUtil.show("官方认证账号");
    }

    /**
     * The rectangle scaled by scale about its own center.
     */
    public static Rect scaleRect(Rect rect, float scale) {
        // The half sizes are truncated, so the result can lose a pixel, e.g. a rect 5 wide at
        // scale 1 gives half 2 and a width of 4 around centerX.
        int halfWidth = (int) (rect.width() * scale / 2);
        int halfHeight = (int) (rect.height() * scale / 2);
        return new Rect(rect.centerX() - halfWidth, rect.centerY() - halfHeight,
                rect.centerX() + halfWidth, rect.centerY() + halfHeight);
    }
}

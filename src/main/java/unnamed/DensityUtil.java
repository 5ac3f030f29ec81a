package unnamed;

import android.content.Context;
import android.util.DisplayMetrics;

import com.izuiyou.common.base.BaseApplication;

/**
 * dp to px and screen sizes.
 */
public class DensityUtil {
    private static float density = -1;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(float dp) {
        if (density < 0) {
            init(BaseApplication.getAppContext());
        }
        return (int) (dp * density + 0.5f);
    }

    public static int toPx(float dp) {
        return dpToPx(dp);
    }

    public static int dp2px(float dp) {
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
}

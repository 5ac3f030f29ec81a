package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Layout helpers.
 */
public class LayoutUtils {
    public static float dpToPx(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}

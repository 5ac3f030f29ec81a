/*
 * Overrides the density values of the application and of each activity to apply a user-chosen
 * display size. init, in the main process, reads the mode from preferences, copies the system
 * display metrics into baseMetrics and registers a callback. That callback keeps
 * baseMetrics.scaledDensity in step with the font scale. applyDisplayScale writes into both
 * metrics objects either the base values (mode 1) or values derived from the screen width and a
 * target width. setDisplaySize stores a new mode that the next applyDisplayScale picks up.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.izuiyou.common.base.BaseApplication;

/**
 * Display scale processor
 */
public class DisplayScaler {
    /**
     * Display size mode; applyDisplayScale handles 0 to 5, and 1 is standard and also the default.
     */
    private static int displaySizeMode = 1;
    /**
     * Snapshot of the original metrics; overrides write only to the app and activity metrics, so
     * this stays the reference values.
     */
    private static DisplayMetrics baseMetrics = new DisplayMetrics();

    private static ComponentCallbacks configCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfiguration) {
            if (newConfiguration != null && newConfiguration.fontScale > 0 && baseMetrics != null) {
                // The font scale multiplies the base density captured in init, not the value
                // already stored.
                baseMetrics.scaledDensity = baseMetrics.density * newConfiguration.fontScale;
            }
        }

        @Override
        public void onLowMemory() {
        }
    };

    public static void init(Application application, boolean isMainProcess) {
        if (!isMainProcess) return;
        displaySizeMode = AccountManager.getPreferences().getInt("k_display_size", 1);
        DisplayMetrics dm = application.getResources().getDisplayMetrics();
        if (dm != null) {
            baseMetrics.setTo(dm);
        }
        application.registerComponentCallbacks(configCallbacks);
    }

    public static boolean isSpecialDensity() {
        // True only when the captured densityDpi is exactly 360.
        return baseMetrics.densityDpi == 360;
    }

    public static void applyDisplayScale(Activity activity, Application application) {
        // Before init has filled baseMetrics all three values are 0; this path initializes and
        // returns without scaling, so that activity keeps the system values.
        if (baseMetrics.density == 0 || baseMetrics.scaledDensity == 0 || baseMetrics.densityDpi == 0) {
            init(application, true);
            return;
        }

        DisplayMetrics appDM = application.getResources().getDisplayMetrics();
        DisplayMetrics actDM = activity.getResources().getDisplayMetrics();

        if (displaySizeMode == 1) {//标准模式
            // Skips the writes when the app metrics already match the base.
            if (appDM.density == baseMetrics.density && appDM.scaledDensity == baseMetrics.scaledDensity) {
                return;
            }
            actDM.density = appDM.density = baseMetrics.density;
            actDM.scaledDensity = appDM.scaledDensity = baseMetrics.scaledDensity;
            actDM.densityDpi = appDM.densityDpi = baseMetrics.densityDpi;
        } else {
            // The value chosen here is used as the screen width in dp, since width pixels are
            // divided by it; modes 3 to 5 cap it at 340, 320 and 300, and any other mode keeps
            // densityDpi.
            float density = baseMetrics.densityDpi;
            if (displaySizeMode == 0) {
                density = baseMetrics.densityDpi * 1.15f;
            } else if (displaySizeMode == 2) {
                density = 360;
            } else if (displaySizeMode == 3) {
                density = Math.min(baseMetrics.densityDpi * 0.95f, 340);
            } else if (displaySizeMode == 4) {
                density = Math.min(baseMetrics.densityDpi * 0.85f, 320);
            } else if (displaySizeMode == 5) {
                density = Math.min(baseMetrics.densityDpi * 0.80f, 300);
            }

            // Example: width 1080 px in mode 2 gives d = 3.0 and densityDpi 480; in mode 3 with
            // base 440 dpi the target is min(418, 340) = 340, so d is about 3.18.
            float d = (float) appDM.widthPixels / density;
            // Keeps the base ratio of scaled density to density, so the user's font scale survives
            // the override; with base 2.75 / 2.75 and d = 3.0, f = 3.0.
            float f = baseMetrics.scaledDensity * (d / baseMetrics.density);
            int i = (int) (160.0f * d);
            appDM.density = d;
            appDM.scaledDensity = f;
            appDM.densityDpi = i;
            actDM.density = d;
            actDM.scaledDensity = f;
            actDM.densityDpi = i;
        }
    }

    /**
     * Uses the base density, not the overridden one, so results ignore the chosen display size.
     */
    public static float dpToPx(float dpValue) {
        if (baseMetrics == null) {
            return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, BaseApplication.getAppContext().getResources().getDisplayMetrics());
        }
        return (dpValue * baseMetrics.density);
    }

    /**
     * Writes both the preference and the field; the new mode takes effect on the next
     * applyDisplayScale.
     */
    public static void setDisplaySize(int mode) {
        AccountManager.getPreferences().edit().putInt("k_display_size", mode).apply();
        displaySizeMode = mode;
    }

    /**
     * Reads the preference, not the in-memory field.
     */
    public static int getDisplaySize() {
        return AccountManager.getPreferences().getInt("k_display_size", 1);
    }

}

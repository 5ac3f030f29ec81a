/*
 * Opens this app's system settings pages and finds the Activity behind a possibly wrapped Context.
 * The settings methods add NEW_TASK to their Intents, so any Context, the application's included,
 * can start them. getActivity walks the ContextWrapper chain, and findActivity and from only call
 * it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * Context helpers for views that show dialogs and overlays, and the system settings pages of the
 * app.
 */
public class DialogHost {

    /**
     * The system's page of this app: its permissions and other settings.
     */
    public static void openAppPermissionSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        // Starting an activity from a non-Activity context without NEW_TASK throws, so the flag is
        // always added.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The system's notification settings of this app (Android 8 and later; earlier, the app's page).
     */
    public static void openNotificationSettings(Context context) {
        // API 26 is the first level with ACTION_APP_NOTIFICATION_SETTINGS, so older systems get
        // the app's details page instead.
        if (Build.VERSION.SDK_INT < 26) {
            openAppPermissionSettings(context);
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * The activity behind a context, unwrapping ContextWrappers; null when there is none.
     */
    public static Activity getActivity(Context context) {
        // For a ContextThemeWrapper around an Activity, the first pass unwraps to the Activity and
        // the second returns it. An application context unwraps to a base that is no
        // ContextWrapper, so the loop ends and null comes back.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static Activity findActivity(Context context) {
        return getActivity(context);
    }

    public static Activity from(Context context) {
        return getActivity(context);
    }
}

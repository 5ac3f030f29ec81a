/*
 * Each tracked start writes the target class and the caller's class to the shared preferences,
 * overwriting the last pair.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Remembers the last screen an activity opened, with where it was opened from.
 */
public class ActivityStartTracker {
    private static final ActivityStartTracker instance = new ActivityStartTracker();

    public static ActivityStartTracker getInstance() {
        return instance;
    }

    public void trackStart(Activity from, Intent intent, int requestCode) {
        // An implicit intent has no component, so nothing is recorded for it.
        if (intent == null || intent.getComponent() == null) {
            return;
        }
        SharedPreferences.Editor editor = AccountManager.getPreferences().edit();
        editor.putString("last_started_activity", intent.getComponent().getClassName());
        // from must be non-null here.
        editor.putString("last_started_from", from.getClass().getName());
        // apply writes asynchronously, so the call does not block on disk.
        editor.apply();
    }
}

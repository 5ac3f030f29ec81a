/* Stand-in for the UMeng analytics SDK (not served): keeps its settings; pages are counted, not sent. */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum PageMode {
        LEGACY_MANUAL
    }

    private static PageMode pageMode;
    private static boolean catchCrashes;
    private static int resumed;

    /** Sets how pages are counted. */
    public static void a(PageMode mode) {
        pageMode = mode;
    }

    /** Sets whether uncaught exceptions are reported. */
    public static void gh(boolean enabled) {
        catchCrashes = enabled;
    }

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed--;
    }
}

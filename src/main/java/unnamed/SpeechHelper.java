/*
 * Keeps the application context in a static volatile field, so recognizers made later on any
 * thread can read it. init must run first; when the speech SDK's handle is missing it only logs.
 */
package unnamed;

import android.content.Context;

import com.iflytek.cloud.SpeechUtility;

/**
 * The app's access to the speech SDK, set up once SpeechUtility has been created.
 */
public class SpeechHelper {
    private static volatile Context appContext;

    /**
     * Keeps the application context for the recognizers made later. Logs when the SDK handle is
     * missing, which leaves voice input unavailable.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        if (SpeechUtility.getUtility() == null) {
            SocialLogger.w("SpeechHelper", "speech utility not created");
        }
    }

    /**
     * The application context kept by init; null before it ran.
     */
    public static Context getContext() {
        return appContext;
    }
}

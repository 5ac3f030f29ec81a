/*
 * Singleton whose answer does not depend on the notice kind.
 */
package unnamed;

import android.app.Activity;

/**
 * Decides whether a screen shows an optional notice. Notice kinds: 2 = the "sent" toast after a
 * comment. Every notice is shown while the screen is in the foreground.
 */
public class FeatureGate {
    private static final FeatureGate INSTANCE = new FeatureGate();

    public static FeatureGate getInstance() {
        return INSTANCE;
    }

    public boolean shouldShow(Activity activity, int kind) {
        // False for a null activity or a finishing one, for example after finish() has been
        // called. True otherwise, for every kind.
        return activity != null && !activity.isFinishing();
    }
}

/*
 * Singleton holding one current ViewTimer: begin replaces it with a fresh running timer and
 * returns it, and reset drops it. Only one page is tracked at a time.
 */
package unnamed;

import android.app.Activity;

/**
 * Holds the view timer of the page being viewed.
 */
public class ViewTimerManager {
    private static final ViewTimerManager INSTANCE = new ViewTimerManager();
    private ViewTimer current;

    public static ViewTimerManager getInstance() {
        return INSTANCE;
    }

    public ViewTimer begin(Activity activity) {
        current = new ViewTimer();
        return current;
    }

    public void reset() {
        current = null;
    }
}

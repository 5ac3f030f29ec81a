/*
 * Callbacks for ScreenOnHelper's two changes, each delivered once per change.
 */
package unnamed;

/**
 * Told when ScreenOnHelper starts (onResume) and stops (onPause) keeping the screen on.
 */
public interface ScreenStateListener {
    void onResume();

    void onPause();
}

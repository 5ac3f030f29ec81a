/*
 * Holds the listener interface for taps on a clip's play control.
 */
package unnamed;

/**
 * Taps on a voice clip's view.
 */
public class SoundPlayEvents {

    public interface Listener {
        /** The play or pause button of the clip was tapped. */
        void onPlayOrPause();
    }
}

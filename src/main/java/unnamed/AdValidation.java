/*
 * Holds a video source's generated result as an immutable State plus the H5 info. set replaces
 * both together, so getState and getH5VideoInfo always describe the same outcome.
 */
package unnamed;

import cn.galbelor.zyspeed.background.data.ServerVideo;

/**
 * What a video's source turned out to be once generated: playable or not, already cached, or to
 * be shown as its H5 page instead.
 */
public class AdValidation {

    /**
     * The outcome; all false until the source is generated.
     */
    public static class State {
        private final boolean valid;
        private final boolean cached;
        private final boolean showH5;

        State(boolean valid, boolean cached, boolean showH5) {
            this.valid = valid;
            this.cached = cached;
            this.showH5 = showH5;
        }

        public boolean isValid() {
            return valid;
        }

        public boolean isCached() {
            return cached;
        }

        public boolean shouldShowH5() {
            return showH5;
        }
    }

    /**
     * Starts with all flags false, so getState never returns null before set runs.
     */
    private State state = new State(false, false, false);
    private ServerVideo.H5VideoInfo h5VideoInfo;

    void set(boolean valid, boolean cached, ServerVideo.H5VideoInfo h5VideoInfo) {
        this.h5VideoInfo = h5VideoInfo;
        // showH5 is derived and is true exactly when h5VideoInfo is non-null; for example,
        // set(true, false, info) gives valid, not cached, show H5.
        state = new State(valid, cached, h5VideoInfo != null);
    }

    public State getState() {
        return state;
    }

    /**
     * The shared player learns the picture's shape only while playing, so an H5 page is taken
     * as landscape.
     */
    public boolean isVertical() {
        // A constant false, whatever the source or H5 info holds.
        return false;
    }

    public ServerVideo.H5VideoInfo getH5VideoInfo() {
        return h5VideoInfo;
    }
}

/* Stand-in for ijkplayer's IjkMediaPlayer (ijkplayer is not served and its FFmpeg engine is not rebuilt): plays on the clock through SimulatedMediaPlayer. */
package tv.danmaku.ijk.media.player;

/**
 * The FFmpeg-based player. There is no FFmpeg here: options are accepted and have nothing to
 * tune, and no native library is loaded.
 */
public class IjkMediaPlayer extends SimulatedMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    /**
     * The stand-in has no native parts, so the loader is never asked for a library.
     */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    public IjkMediaPlayer() {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setOption(int category, String name, long value) {
    }

    public void setSpeed(float speed) {
        setPlaybackSpeed(speed);
    }
}

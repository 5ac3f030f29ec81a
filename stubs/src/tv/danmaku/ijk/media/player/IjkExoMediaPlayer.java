/* Stand-in for ijkplayer's IjkExoMediaPlayer (the ExoPlayer-backed player; neither is served nor rebuilt): plays on the clock through SimulatedMediaPlayer. */
package tv.danmaku.ijk.media.player;

import android.content.Context;

public class IjkExoMediaPlayer extends SimulatedMediaPlayer {

    /**
     * The context is unused here, unlike ijkplayer, which builds its ExoPlayer from it.
     */
    public IjkExoMediaPlayer(Context context) {
    }
}

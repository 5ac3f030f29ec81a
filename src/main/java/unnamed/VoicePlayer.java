/*
 * Keeps one process-wide audio player built on PlayerController and mirrors its state into a
 * single shared PlaybackInfo, which every registered PlaybackListener receives on each change.
 * start plays whatever playback.url holds, and the player's prepare, info, completion and error
 * callbacks then update state, buffering, position and the buffering delay. While progressing is
 * true, progressHandler reposts itself every second to refresh the position, and pause, release,
 * restart and completion cancel that loop.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.danikula.videocache.HttpProxyCacheServer;
import com.izuiyou.common.base.BaseApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import tv.danmaku.ijk.media.player.IMediaPlayer;

public class VoicePlayer implements IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener {

    private Logger logger = Logger.getLogger("voiceplayer");
    /**
     * volatile together with the double-checked lock in getInstance makes sure the instance is
     * created once.
     */
    private static volatile VoicePlayer instance;
    private PlaybackInfo playback = new PlaybackInfo();
    private List<PlaybackListener> listeners = new ArrayList<>();
    /**
     * The handler drops its tick without reposting when this is false.
     */
    private boolean progressing = false;
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * creates the player. A tick that finds no listeners returns without queueing the next one, so
     * the loop stays stopped until start or restart queues a tick again.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (listeners == null || listeners.isEmpty()) {
                return;
            }
            if (!progressing) {
                return;
            }
            playback.position = mediaPlayer.getCurrentPosition();
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPlaybackChanged(playback);
            }
            progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0), 1000);
        }
    };
    /**
     * An extra veto that canPause combines with the player's own answer.
     */
    private boolean pausable = true;

    public static VoicePlayer getInstance() {
        if (instance == null) {
            synchronized (VoicePlayer.class) {
                if (instance == null) {
                    instance = new VoicePlayer();
                }
            }
        }
        return instance;
    }

    private Context mContext;
    private PlayerController mediaPlayer;

    private VoicePlayer() {
        mContext = BaseApplication.getAppContext();
        mediaPlayer = new PlayerController(mContext);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setExoDisabled(true);
    }

    public void addListener(PlaybackListener listener) {
        listeners.add(listener);
    }

    public void removeListener(PlaybackListener listener) {
        listeners.remove(listener);
    }

    public PlaybackInfo getPlayback() {
        return playback;
    }

    public PlaybackInfo getCurrentVoice() {
        return playback;
    }

    public void start() {
        logger.info("start");
        HttpProxyCacheServer server = ProxyServerManager.getInstance().getProxyServer();
        // The url goes through the proxy cache when a server is available; otherwise it plays
        // directly.
        mediaPlayer.setDataSource(server == null ? playback.url : server.getProxyUrl(playback.url));
        playback.buffering = false;
        mediaPlayer.start();
        // The state codes set in this class are 1 while playing, 2 after pause, restart or
        // buffering start, and 0 after release or completion.
        playback.state = 1;
        // The tick is queued before progressing becomes true. When start runs on the handler's
        // thread, the flag is already set by the time the tick is handled.
        progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0), 1000);
        progressing = true;
        DebugLog.i("VoicePlayer","start: ");
        notifyListeners();
    }

    public void restart() {
        logger.info("release");
        // Reopens the same url from position 0. Listeners see state 2 with buffering until
        // onPrepared reports playback.
        mediaPlayer.release();
        progressHandler.removeMessages(0);
        progressing = false;
        this.playback.position = 0;
        playback.state = 2;
        playback.buffering = true;
        DebugLog.i("VoicePlayer","releaseStart: ");
        notifyListeners();
        HttpProxyCacheServer server = ProxyServerManager.getInstance().getProxyServer();
        mediaPlayer.setDataSource(server == null ? playback.url : server.getProxyUrl(playback.url));
        mediaPlayer.start();
        progressHandler.sendMessageDelayed(progressHandler.obtainMessage(0), 1000);
        progressing = true;
    }

    public void release() {
        logger.info("release");
        mediaPlayer.release();
        progressHandler.removeMessages(0);
        progressing = false;
        this.playback.state = 0;
        this.playback.position = 0;
        DebugLog.i("VoicePlayer","release: ");
        notifyListeners();
    }

    public void pause() {
        logger.info("pause");
        // Does nothing unless the player is playing, so repeated calls notify listeners only once.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            progressHandler.removeMessages(0);
            progressing = false;
            this.playback.position = mediaPlayer.getCurrentPosition();
            this.playback.state = 2;
            DebugLog.i("VoicePlayer","pause: ");
            notifyListeners();
        }
    }

    public void startBuffering() {
        this.playback.buffering = true;
        this.playback.state = 2;
        DebugLog.i("VoicePlayer","startBuffer: ");
        notifyListeners();
    }

    public void endBuffering() {
        this.playback.buffering = false;
        this.playback.state = 1;
        DebugLog.i("VoicePlayer","endBuffer: ");
        notifyListeners();
    }

    public void seekTo(int time) {
        logger.info("seek");
        mediaPlayer.seekTo(time);
        // The position is updated without notifying anyone; the next tick or state change carries
        // it to listeners.
        this.playback.position = time;
    }

    public void notifyListeners() {
        if (listeners != null) {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onPlaybackChanged(playback);
            }
        }
    }

    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public boolean canPause() {
        return mediaPlayer.canPause() && pausable;
    }

    public void setPausable(boolean pausable) {
        this.pausable = pausable;
    }

    @Override
    public void onPrepared(IMediaPlayer iMediaPlayer) {
        logger.info("prepare");
        mediaPlayer.start();
        playback.state = 1;
        playback.buffering = false;
        DebugLog.i("VoicePlayer","onPrepared: ");
        notifyListeners();
    }

    @Override
    public void onCompletion(IMediaPlayer iMediaPlayer) {
        logger.info("complete");
        this.playback.state = 0;
        // Listeners see the full duration even if the last tick came up to a second earlier.
        this.playback.position = playback.duration;
        progressHandler.removeMessages(0);
        progressing = false;
        DebugLog.i("VoicePlayer","onCompletion: ");
        notifyListeners();
    }

    /**
     * Holds the timestamp of a buffering start while buffering, then the length of the last stall
     * in milliseconds.
     */
    private long delayTime;

    public long getDelayTime() {
        return delayTime;
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int i, int i1) {
        switch (i) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                delayTime = System.currentTimeMillis();
                startBuffering();
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                // Example: a start at 10000 ms and an end at 10350 ms leave delayTime at 350.
                delayTime = System.currentTimeMillis() - delayTime;
                endBuffering();
                break;
        }
        return false;
    }

    @Override
    public boolean onError(IMediaPlayer iMediaPlayer, int i, int i1) {
        // Reports the failure for playback.pid with the last delayTime; state is left unchanged
        // and listeners are not notified.
        VoicePlayReporter.getInstance().report(this.playback.pid, 0, delayTime, false);
        return false;
    }
}

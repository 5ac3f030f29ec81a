/*
 * Collects the figures of one play and exposes them as public fields for upload; the transient
 * fields are left out when the record is serialized. The player's callbacks feed it. onOpenClient
 * records the source and starts the sampling clock, onBufferDownloadSpeed adds byte and time
 * samples into videoSpeed, and the begin/end and first-buffering pairs build up durations from
 * elapsedRealtime. A value of -1 means a timer is not running.
 */
package cn.galbelor.zyspeed.ui.media.record;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import unnamed.VideoSpeed;

/**
 * One play of a video as the CDN statistics report it: where its bytes came from and how fast,
 * how long it took to show its first frame, how often it stalled and how long it was played.
 * The field names are those of the upload.
 */
public class VideoCDNRecord {
    /** When the record started (ms since epoch). */
    public long ct;
    /** The video id; "0" for no record. */
    public String vid;
    public String url;
    public String uniqueKey;
    public int response_code;
    public long start_position;
    /** When the first frame showed, counted from ct. */
    public long firstframe_ts;
    /** 1 once a frame was shown. */
    public int play_result;
    public String error_reason;
    /** Start times of the stalls, at most 20. */
    public List<Long> lagevent_list = new ArrayList<>();
    /** 1 when playback switched to another source. */
    public int switched;
    public long dowloaded_bytes;
    /** KB/s. */
    public int download_speed;
    public String videoType;
    public long play_duration;
    public long video_duration;
    public long first_buffering;
    public transient VideoSpeed videoSpeed;

    /**
     * -1 marks each timer as stopped. elapsedRealtime is used so that wall-clock changes cannot
     * distort the durations.
     */
    private transient long playStartedAt = -1;
    private transient long bufferingStartedAt = -1;
    private transient long lastSampleAt = -1;

    public VideoCDNRecord(long ct, long mediaId) {
        this.ct = ct;
        // The media id is stored as its decimal string.
        this.vid = String.valueOf(mediaId);
    }

    /**
     * The source was opened: its address, cache key, HTTP answer and the first byte asked for.
     */
    public void onOpenClient(String url, String key, long transferId, int responseCode, long position) {
        this.url = url;
        this.uniqueKey = key;
        this.response_code = responseCode;
        this.start_position = position;
        // Starting the sampling clock here means the first chunk's time counts from the moment the
        // source opened.
        lastSampleAt = SystemClock.elapsedRealtime();
    }

    /**
     * size more bytes arrived.
     */
    public void onBufferDownloadSpeed(long size, int priority) {
        if (videoSpeed == null) {
            videoSpeed = new VideoSpeed();
        }
        long now = SystemClock.elapsedRealtime();
        if (lastSampleAt >= 0) {
            // Adds the time since the previous sample, at least 1 ms, so a chunk that arrives in
            // the same millisecond still adds time. For example, samples at 1000, 1000 and 1250
            // add 1 and then 250. Before any onOpenClient, the first chunk only sets the clock.
            videoSpeed.totalTimeMs += Math.max(1, now - lastSampleAt);
        }
        videoSpeed.totalBytes += size;
        lastSampleAt = now;
    }

    public void beginCalcPlayDuration() {
        // A second begin while the timer is running is ignored, so the start time never moves.
        if (playStartedAt < 0) {
            playStartedAt = SystemClock.elapsedRealtime();
        }
    }

    public void endCalcPlayDuration() {
        if (playStartedAt >= 0) {
            // Each begin/end pair adds its own span, so pauses between pairs are not counted; for
            // example, spans 0–4000 and 6000–7000 give 5000.
            play_duration += SystemClock.elapsedRealtime() - playStartedAt;
            playStartedAt = -1;
        }
    }

    public long getTotalPlayDuration() {
        return play_duration;
    }

    public long getVideoDuration() {
        return video_duration;
    }

    public void setVideoDuration(long duration) {
        video_duration = duration;
    }

    /**
     * Only the first buffering is timed.
     */
    public void setVideoFirstBufferingStartTime() {
        // The end call keeps a finished timing at 1 or more, so this zero test reliably means "not
        // yet timed".
        if (bufferingStartedAt < 0 && first_buffering == 0) {
            bufferingStartedAt = SystemClock.elapsedRealtime();
        }
    }

    public void setVideoFirstBufferingEndTime() {
        if (bufferingStartedAt >= 0) {
            // The value is at least 1 ms, so zero keeps its meaning of "no buffering measured
            // yet".
            first_buffering = Math.max(1, SystemClock.elapsedRealtime() - bufferingStartedAt);
            bufferingStartedAt = -1;
        }
    }

    public long calcFirstBufferingTime() {
        return first_buffering;
    }
}

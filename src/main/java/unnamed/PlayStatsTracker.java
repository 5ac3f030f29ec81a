/*
 * Keeps the state of one play in fields that the player's callbacks update. beginCalcPlayDuration
 * and endCalcPlayDuration bracket each playing stretch and add it to the total. The two buffering
 * marks time the first buffering only, and the report methods append text lines to events. finish
 * closes any open stretch, marks the tracker finished and appends the end state. Times come from
 * SystemClock.elapsedRealtime, in milliseconds, so wall-clock changes do not affect them.
 * getFromList and getEvents return the live lists.
 */
package unnamed;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Times one video's play for PlayStatsManager: play time in segments, the first buffering, stalls
 * (resumes after buffering), where the play was started from, and the events along the way
 * (positions, bufferings, errors, timed steps), kept as lines until the play finishes.
 */
public class PlayStatsTracker {
    private final List<String> fromList = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private long pid;
    private long rid;
    private long vid;
    private String ownerType;
    private long duration;
    /**
     * Holds -1 while no stretch is open. begin opens one only when none is open, so a second begin
     * without an end keeps the earlier start.
     */
    private long playStartedAt = -1;
    private long totalPlayDuration;
    private long bufferingStartedAt = -1;
    private long firstBufferingTime;
    private int stallCount;
    private int endState;
    private boolean finished;

    public void addFrom(String from) {
        fromList.add(from);
    }

    public List<String> getFromList() {
        return fromList;
    }

    /**
     * The post (pid), comment (rid, 0 for none) and video the play is of; type "post" or
     * "review".
     */
    public void setVideoInfo(long pid, long rid, long vid, String type) {
        this.pid = pid;
        this.rid = rid;
        this.vid = vid;
        this.ownerType = type;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    public void onStartPlaying(boolean first, String url) {
        events.add((first ? "start " : "replay ") + url);
    }

    public void markPlayStart() {
        events.add("play " + SystemClock.elapsedRealtime());
    }

    /**
     * Playing again after a stall.
     */
    public void markResume() {
        stallCount++;
    }

    public int getStallCount() {
        return stallCount;
    }

    public void beginCalcPlayDuration() {
        if (playStartedAt < 0) {
            playStartedAt = SystemClock.elapsedRealtime();
        }
    }

    public void endCalcPlayDuration() {
        if (playStartedAt >= 0) {
            // Example: a begin at 10000 ms and an end at 13500 ms add 3500 ms; an end with no open
            // stretch adds nothing.
            totalPlayDuration += SystemClock.elapsedRealtime() - playStartedAt;
            playStartedAt = -1;
        }
    }

    public long getTotalPlayDuration() {
        return totalPlayDuration;
    }

    public void setVideoFirstBufferingStartTime() {
        // Only the first buffering is timed; once firstBufferingTime is non-zero, later starts are
        // ignored.
        if (bufferingStartedAt < 0 && firstBufferingTime == 0) {
            bufferingStartedAt = SystemClock.elapsedRealtime();
        }
    }

    public void setVideoFirstBufferingEndTime() {
        if (bufferingStartedAt >= 0) {
            // Kept at 1 or more, so a buffering shorter than 1 ms still counts as measured and the
            // check in the start method blocks any further timing.
            firstBufferingTime = Math.max(1, SystemClock.elapsedRealtime() - bufferingStartedAt);
            bufferingStartedAt = -1;
        }
    }

    public long calcFirstBufferingTime() {
        return firstBufferingTime;
    }

    public void reportPlayPosition(String url, int type, float position, String extra) {
        // The cast truncates the position, so 12.9 becomes 12; extra is not recorded.
        events.add("position " + type + " " + (long) position + " " + url);
    }

    public void reportBuffering(String url, int type, long bufferTime, long duration, float position, String extra) {
        events.add("buffering " + type + " " + bufferTime + "/" + duration + " at " + (long) position + " " + url);
    }

    public void reportPlayError(String session, int trackerError, String url, String cache, int errorId, int position, Exception exception) {
        // session and cache are not kept, and the exception appears only through its toString.
        events.add("play error " + trackerError + "/" + errorId + " at " + position + " " + url + " " + exception);
    }

    public void reportLoadError(String url, String session, long errorTime, String extra, int trackerError, Exception exception, boolean cacheCompleted) {
        events.add("load error " + trackerError + " " + url + " " + exception + (cacheCompleted ? " cached" : ""));
    }

    public void recordLoadError(String url, long errorTime) {
        events.add("load error at " + errorTime + " " + url);
    }

    public void reportTimedEvent(String event, double ext, long costTime) {
        events.add(event + " " + ext + " " + costTime + "ms");
    }

    /**
     * 2 for a play that failed, 3 for one that ended normally.
     */
    public void setEndState(int endState) {
        this.endState = endState;
    }

    public void finish() {
        // Closes any open stretch first so play up to now is counted. endState must be set before
        // this call to appear in the end line; otherwise it is 0.
        endCalcPlayDuration();
        finished = true;
        events.add("end " + endState);
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * The play's events so far, one per line.
     */
    public List<String> getEvents() {
        return events;
    }
}

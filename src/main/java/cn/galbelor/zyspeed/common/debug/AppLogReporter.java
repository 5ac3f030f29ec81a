/*
 * Keeps a trace of one video's player events in memory, each line stamped with the time. It writes
 * that trace to the log file, headed by the ids openNewAppLog set, when onSourceReady gets no
 * video. reportAppRuntimeLog also works on its own for any tag. Every read or change of playerLog
 * and the ids holds the instance lock, and every file append holds the class lock.
 */
package cn.galbelor.zyspeed.common.debug;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.galbelor.zyspeed.background.data.ServerVideo;

import unnamed.SocialLogger;
import unnamed.StorageManager;

/**
 * Runtime events worth keeping: written to the app's log under the event's tag, and appended to
 * the app's log file (app.log in the "log" folder), which the advanced settings export. The
 * instance keeps the player's log of the video playing now (openNewAppLog starts it, the player's
 * events add to it, clear drops it); it goes to the log file when the video cannot play.
 */
public class AppLogReporter {
    private static final AppLogReporter instance = new AppLogReporter();

    /**
     * Reused for each video: openNewAppLog and clear empty it with setLength(0) rather than
     * replacing it.
     */
    private final StringBuilder playerLog = new StringBuilder();
    private String pid = "";
    private String vid = "";

    public static AppLogReporter getInstance() {
        return instance;
    }

    /**
     * A line of the current player log.
     */
    public static void writeLog(String message) {
        instance.append(message);
    }

    /**
     * Because this method holds the instance lock, a log written in onSourceReady sees either the
     * old ids with the old events or the new ones, never a mix.
     */
    public synchronized void openNewAppLog(String pid, String vid) {
        this.pid = pid;
        this.vid = vid;
        playerLog.setLength(0);
    }

    public void onVideoStart() {
        append("start");
    }

    public void onPlay() {
        append("play");
    }

    public void onPause() {
        append("pause");
    }

    public void onStop() {
        append("stop");
    }

    public void onRelease() {
        append("release");
    }

    public void setDataSource(String url, boolean newSource) {
        append((newSource ? "source " : "same source ") + url);
    }

    /**
     * The video's source was generated; a video without one has its log written out.
     */
    public void onSourceReady(ServerVideo video) {
        // The event is added first, so a written log ends with its own "source ready none" line.
        append("source ready " + (video == null ? "none" : video.getUrl()));
        if (video == null) {
            // The lock keeps other threads from appending while the builder is turned into the
            // message.
            synchronized (this) {
                reportAppRuntimeLog("zy_player", "pid=" + pid + " vid=" + vid + "\n" + playerLog);
            }
        }
    }

    public synchronized void clear() {
        playerLog.setLength(0);
    }

    private synchronized void append(String event) {
        // Each line is System.currentTimeMillis(), a space, the event and a newline, so the lines
        // keep the order in which they were appended.
        playerLog.append(System.currentTimeMillis()).append(' ').append(event).append('\n');
    }

    public static void reportAppRuntimeLog(String tag, String message) {
        SocialLogger.log(tag, message);
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe;
        // Locale.US keeps the digits ASCII.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The class lock makes concurrent callers write whole lines one after another.
        synchronized (AppLogReporter.class) {
            File file = new File(StorageManager.getInstance().getDirectory("log"), "app.log");
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(time + " " + tag + ": " + message + "\n");
            } catch (IOException e) {
                // A failed write is logged as a warning and swallowed; SocialLogger.log above has
                // already run by then.
                SocialLogger.w("AppLogReporter", e);
            }
        }
    }
}

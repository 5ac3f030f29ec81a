/*
 * Collects debugging output for video playback in memory. Tagged log lines go into one of two
 * bounded character buffers. Timing and download figures go into a shared PlaybackStats object.
 * Callers report events through the record, set, markStart and resetRenderTime methods, which all
 * change that single stats instance, and later read everything back as text through dumpLog and
 * PlaybackStats.toString. Log text is kept as a rolling tail, so only the most recent characters
 * survive, and clear swaps in fresh buffers and a fresh stats object instead of emptying the old
 * ones.
 */
package unnamed;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * 用户记录视频播放调试时的log信息
 */
public final class PlaybackLogger {

    /**
     * SimpleDateFormat keeps mutable state while formatting, so each thread gets its own instance,
     * created lazily in logWithThrowable.
     */
    private static final ThreadLocal<SimpleDateFormat> dateFormatCache = new ThreadLocal<>();

    /**
     * Character tail of fixed capacity: appending past capacity drops characters from the front,
     * so the buffer keeps the newest text, and every access goes through synchronized methods on
     * the buffer itself.
     */
    static class CharBuffer {

        LinkedList<Character> chars;
        private int maxSize;

        CharBuffer(int maxSize) {
            this.maxSize = maxSize;
            this.chars = new LinkedList<>();
        }

        /**
         * Returns this so calls can be chained; null or empty strings and a zero capacity leave
         * the buffer untouched.
         */
        public synchronized CharBuffer append(String s) {
            if (TextUtils.isEmpty(s) || maxSize == 0) {
                return this;
            }
            char[] chars = s.toCharArray();
            // Shorter strings are added one character at a time, evicting the oldest character
            // whenever the list has already grown beyond maxSize.
            if (chars.length < maxSize) {
                for (int i = 0; i < chars.length; i++) {
                    if (this.chars.size() > maxSize) {
                        this.chars.pop();
                    }
                    this.chars.addLast(chars[i]);
                }
            } else {
                // A string at least as long as the capacity replaces the whole buffer with its own
                // last maxSize characters, so maxSize 5 and "abcdefg" leave "cdefg".
                this.chars.clear();
                for (int i = 0; i < maxSize; i++) {
                    this.chars.addLast(chars[chars.length - maxSize + i]);
                }
            }
            return this;
        }

        /**
         * Copies the characters into a new string while holding the lock, so the result does not
         * change when later appends arrive.
         */
        synchronized String snapshot() {
            if (chars.size() == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            for (char ch : chars) {
                sb.append(ch);
            }
            return sb.toString();
        }
    }

    /**
     * Maps each distinct sample value to the order number of its most recent insertion and keeps
     * the map near maxSize entries.
     */
    @SuppressWarnings("serial")
    public class SampleHistogram {

        TreeMap<Integer, Integer> samples = new TreeMap<Integer, Integer>() {
            @Override
            public Comparator<Integer> comparator() {
                return new Comparator() {

                    @Override
                    public int compare(Object lhs, Object rhs) {
                        return compareReversed((Integer) lhs, (Integer) rhs);
                    }

                    public int compareReversed(Integer lhs, Integer rhs) {
                        return rhs - lhs;
                    }
                };
            }
        };

        private int maxSize;

        /**
         * Insertion counter, pre-incremented, so the first sample gets 1.
         */
        private int index;

        SampleHistogram(int maxSize) {
            this.maxSize = maxSize;
        }

        /**
         * A repeated sample value adds no entry, because put overwrites its order number with the
         * new counter value. Once the map has grown past maxSize, its first entry is removed
         * before the new one goes in.
         */
        synchronized void addSample(int sample) {
            if (samples.size() > maxSize) {
                samples.pollFirstEntry();
            }
            samples.put(sample, ++index);
        }

        @Override
        public synchronized String toString() {
            // Copying into a plain TreeMap sorts the output by ascending sample value, so samples
            // 7 then 3 print as "{3-2,7-1}".
            TreeMap<Integer, Integer> temp = new TreeMap<>();
            temp.putAll(samples);
            Set<Map.Entry<Integer, Integer>> set = temp.entrySet();
            Iterator<Map.Entry<Integer, Integer>> iterator = set.iterator();
            StringBuilder sb = new StringBuilder("{");
            while (iterator.hasNext()) {
                Map.Entry<Integer, Integer> entry = iterator.next();
                sb.append(entry.getKey());
                sb.append("-");
                sb.append(entry.getValue());
                if (iterator.hasNext()) {
                    sb.append(",");
                }
            }
            sb.append("}");
            return sb.toString();
        }
    }


    /**
     * Mutable bag of playback figures: the enclosing logger's methods write every field, and
     * toString renders them as lines of text.
     */
    public class PlaybackStats {

        float elapsedMs;

        // number of rendered frames
        int index = 0;

        // render speed history
        SampleHistogram maxRenderSpeedHistory;

        // decode time history
        SampleHistogram maxRenderDecodeHistory;

        // per-frame decode time history
        SampleHistogram maxRenderFrameDecodeHistory;

        int maxRenderSpeed;
        int avgRenderSpeed;
        /**
         * Starts at Integer.MAX_VALUE so that the first recorded delta always becomes the minimum.
         */
        int minRenderSpeed = Integer.MAX_VALUE;

        long lastRenderTime;
        /**
         * Start timestamp, set by markStart and cleared to 0 by recordDecodeCost; 0 means no
         * measurement is open.
         */
        long time;

        String currentUrl;
        int downloadedPercent;
        long downloadedBits;

        long sourceLength;
        long connectTime;
        SpeedTracker speedStats;

        public PlaybackStats() {
            maxRenderSpeedHistory = new SampleHistogram(10);
            maxRenderDecodeHistory = new SampleHistogram(10);
            maxRenderFrameDecodeHistory = new SampleHistogram(10);
        }

        @Override
        public String toString() {
            String maxRenderSpeedStat = "maxRenderSpeedArray = " + maxRenderSpeedHistory.toString();
            String maxDecodeStat = "maxRenderDecodeArray = " + maxRenderDecodeHistory.toString();
            String maxReleaseDecodeStat = "maxRenderFrameDecodeArray = " + maxRenderFrameDecodeHistory.toString();

            double avgDownloadSpeed = 0;
            double maxDownloadSpeed = 0;
            double minDownloadSpeed = 0;
            if (speedStats != null) {
                // Uses the same formula as each sample in recordDownload, size*1000/(time*1024),
                // so 2048 over 1000 ms gives 2.0.
                avgDownloadSpeed = speedStats.totalSize * 1000 / (speedStats.totalTime * 1024);
                maxDownloadSpeed = speedStats.maxSpeed;
                minDownloadSpeed = speedStats.minSpeed;
            }

            // A null or empty URL is reported as already cached, and the download details are left
            // out.
            String downloadStat = TextUtils.isEmpty(currentUrl) ? "source already cached" : String.format(Locale.CHINA,
                    "currentUrl = %s\n" + "downloadedPercent = %d , downloaded bits = %d \n" + "source length = %d , connectTime = %d \n"
                            + "downloaded avgSpeed = %g, maxSpeed = %g, minSpeed = %g",
                    currentUrl, downloadedPercent, downloadedBits, sourceLength, connectTime,
                    avgDownloadSpeed, maxDownloadSpeed, minDownloadSpeed);

            String renderSpeedStat = String.format(Locale.CHINA,
                    "maxRenderSpeed = %d,minRenderSpeed = %d,avgRenderSpeed = %d", maxRenderSpeed, minRenderSpeed, avgRenderSpeed);

            return maxRenderSpeedStat + '\n' + maxDecodeStat + '\n' + maxReleaseDecodeStat + '\n'
                    + renderSpeedStat + '\n' + downloadStat + '\n';
        }
    }

    /**
     * Returns the live object, not a copy; after clear it is detached and no longer updated.
     */
    public PlaybackStats getStats() {
        return stats;
    }

    /**
     * Only the first call opens a measurement, so repeat calls made before recordDecodeCost keep
     * the earlier start time.
     */
    public void markStart() {
        if (stats.time == 0) {
            stats.time = System.currentTimeMillis();
        }
    }

    /**
     * Stores the latest elapsed time and adds one speed sample, creating the tracker on first use.
     * Because the division is done in double, an elapsedMs of 0 yields Infinity or NaN instead of
     * throwing.
     */
    public void recordDownload(long elapsedMs, long downloaded) {
        stats.elapsedMs = elapsedMs;
        if (stats.speedStats == null) {
            stats.speedStats = new SpeedTracker();
        }
        // Speed per sample is downloaded*1000/(1024*elapsedMs), so 4096 over 2000 ms gives 2.0.
        SpeedTracker.SpeedSample sampleDownload = new SpeedTracker.SpeedSample(elapsedMs, downloaded,
                   downloaded * 1000.0 * 1.0 / (1024L * elapsedMs));
        stats.speedStats.addSample(sampleDownload);
    }

    public void setDownloadInfo(int downloadPercent, long downloadLength, long sourceLength) {
        stats.downloadedPercent = downloadPercent;
        stats.sourceLength = sourceLength;
        stats.downloadedBits = downloadLength;
    }

    public void setConnectTime(long connectTime) {
        stats.connectTime = connectTime;
    }

    public void setCurrentUrl(String currentUrl) {
        stats.currentUrl = currentUrl;
    }

    /**
     * Expects markStart to have opened a measurement. It records the milliseconds since then and
     * resets time to 0 so the next markStart begins a new one.
     */
    public void recordDecodeCost() {
        int cost = (int) (System.currentTimeMillis() - stats.time);
        stats.time = 0;
        stats.maxRenderDecodeHistory.addSample(cost);
    }

    public void recordFrameDecodeCost(int cost) {
        stats.maxRenderFrameDecodeHistory.addSample(cost);
    }


    /**
     * deltaMs is the gap since the previous rendered frame. It is 0 on the first frame and after
     * resetRenderTime, because lastRenderTime is then 0.
     */
    public void recordRenderFrame() {
        stats.index++;
        int deltaMs = 0;
        if (stats.lastRenderTime != 0) {
            deltaMs = (int) (System.currentTimeMillis() - stats.lastRenderTime);
        }
        stats.maxRenderSpeedHistory.addSample(deltaMs);
        stats.lastRenderTime = System.currentTimeMillis();
        if (deltaMs > stats.maxRenderSpeed) {
            stats.maxRenderSpeed = deltaMs;
        }
        if (deltaMs < stats.minRenderSpeed) {
            stats.minRenderSpeed = deltaMs;
        }
        // Not a true mean: each frame averages the old value with the new delta, truncating to an
        // integer, so avg 10 and delta 21 give 15 and recent frames dominate.
        stats.avgRenderSpeed = (stats.avgRenderSpeed + deltaMs) / 2;
    }

    /**
     * Makes the next recordRenderFrame record a delta of 0 instead of the time elapsed since the
     * last frame.
     */
    public void resetRenderTime() {
        stats.lastRenderTime = 0;
    }

    private CharBuffer videoLog;
    private CharBuffer otherLog;
    private PlaybackStats stats;

    /**
     * The holder class defers creating the shared instance until getInstance first touches it, and
     * JVM class initialization makes that creation happen once across threads.
     */
    static class SingletonHolder {
        private static final PlaybackLogger INSTANCE = new PlaybackLogger();
    }

    public static PlaybackLogger getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each buffer holds 30720 characters, which is 30 * 1024.
     */
    public PlaybackLogger() {
        videoLog = new CharBuffer(30720);
        otherLog = new CharBuffer(30720);
        stats = new PlaybackStats();
    }

    public void log(String TAG, String log) {
        logWithThrowable(TAG, log, null);
    }

    /**
     * Entries tagged exactly VIDEO_EVENT go to the video buffer and all others go to the general
     * one. Each entry is a timestamped line of tag and message, followed by a second timestamped
     * line holding the stack trace when e is given. Any exception thrown while logging is printed
     * and swallowed, so callers are not interrupted by logging.
     */
    public void logWithThrowable(String tag, String log, Exception e) {
        try {
            CharBuffer charBuffer = TextUtils.equals("VIDEO_EVENT", tag) ? videoLog : otherLog;
            SimpleDateFormat formatter = dateFormatCache.get();
            if (formatter == null) {
                formatter = new SimpleDateFormat("MM-dd HH:mm:ss.SS", Locale.CHINA);
                dateFormatCache.set(formatter);
            }
            String timeStamp = formatter.format(System.currentTimeMillis());
            charBuffer.append(timeStamp).append("  ").append(tag).append("  ").append(log).append("\n");
            if (e != null) {
                charBuffer.append(timeStamp).append("  ").append(DebugLog.getStackTraceString(e)).append("\n");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Video events come first, separated from the general log by an extra newline.
     */
    public String dumpLog() {
        return videoLog.snapshot() + "\n" + otherLog.snapshot();
    }

    /**
     * Replaces the buffers and stats rather than emptying them, so references taken earlier keep
     * their old contents.
     */
    public void clear() {
        videoLog = new CharBuffer(30720);
        otherLog = new CharBuffer(30720);
        stats = new PlaybackStats();
    }
}

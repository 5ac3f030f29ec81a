/*
 * Holds one mutable BrowseRecord under the instance lock. reportEnter replaces it with a fresh
 * record, and the counts and post-info calls fill it in. reportClose stamps the time, hands the
 * record to PlayStatsUploader and starts a new one. Calls made between a close and the next enter
 * write into that blank record.
 */
package unnamed;

/**
 * The statistics of one visit to the media browser: what was opened (post, topic, source, how
 * many images and whether gifs), and for how long. reportClose queues the visit with the play
 * statistics, which are sent when the browser closes.
 */
public class StatsReporter {
    private static final StatsReporter instance = new StatsReporter();

    /**
     * A visit as it is uploaded.
     */
    static class BrowseRecord {
        /**
         * A constant event name carried in every uploaded record.
         */
        final String event = "browse";
        String source;
        long tid;
        long ownerId;
        boolean hasGif;
        int partId;
        int imageCount;
        int replyImageCount;
        long pid;
        long rid;
        String referer;
        int status;
        long startTime;
        long duration;
    }

    private BrowseRecord record = new BrowseRecord();

    public static StatsReporter getInstance() {
        return instance;
    }

    public synchronized void reportEnter(String source, long tid, long ownerId, boolean hasGif, int partId) {
        // Starts from a blank record, so counts or post info from an earlier visit are never
        // carried over.
        record = new BrowseRecord();
        record.source = source;
        record.tid = tid;
        record.ownerId = ownerId;
        record.hasGif = hasGif;
        record.partId = partId;
    }

    public synchronized void reportCounts(int imageCount, int replyImageCount) {
        record.imageCount = imageCount;
        record.replyImageCount = replyImageCount;
    }

    public synchronized void reportPostInfo(long pid, long rid, String referer, int status) {
        record.pid = pid;
        record.rid = rid;
        record.referer = referer;
        record.status = status;
    }

    /**
     * The visit that began at startTime (ms since epoch) ends now.
     */
    public synchronized void reportClose(long startTime) {
        // A record whose pid was never set is still 0 and is not queued; it stays in place until
        // the next reportEnter replaces it.
        if (record.pid == 0) {
            return;
        }
        record.startTime = startTime;
        // A startTime of 1000 with now at 4500 gives a duration of 3500 ms.
        record.duration = System.currentTimeMillis() - startTime;
        PlayStatsUploader.getInstance().add(record);
        // A new object, so later calls do not change the record just queued.
        record = new BrowseRecord();
    }
}

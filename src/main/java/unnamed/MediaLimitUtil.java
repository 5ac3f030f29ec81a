package unnamed;

/**
 * The limits of media a member may pick to publish: a file up to 200 MB and, for a video, up to
 * five minutes. A duration of 0 (an image) has no time limit.
 */
public class MediaLimitUtil {
    /**
     * 200 MB is 209715200 bytes.
     */
    public static final long MAX_SIZE = 200L * 1024 * 1024;
    public static final long MAX_DURATION = 5 * 60 * 1000L;

    /**
     * size in bytes, duration in milliseconds.
     */
    public static boolean isWithinLimit(long size, long duration) {
        // Both limits are inclusive; exactly 300000 ms passes.
        return size <= MAX_SIZE && duration <= MAX_DURATION;
    }
}

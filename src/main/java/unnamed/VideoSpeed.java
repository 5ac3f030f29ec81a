/*
 * Two running totals kept together; their ratio gives bytes per millisecond.
 */
package unnamed;

/**
 * How fast a video's bytes came: bytes received and the time spent receiving them.
 */
public class VideoSpeed {
    public long totalBytes;
    public long totalTimeMs;
}

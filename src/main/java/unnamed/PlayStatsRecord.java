/*
 * A plain data holder filled in by its callers. event is fixed to play_record for every record and
 * tag is set once at construction. All other fields start at zero or null, and fromList starts
 * empty.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The summary of one video's play for the play statistics: how long it played of how long, its
 * first buffering and stalls, the address and where the play was started from (fromList).
 */
public class PlayStatsRecord {
    public final String event = "play_record";
    public final String tag;
    public long playDuration;
    public long videoDuration;
    public long mediaId;
    public long ownerId;
    public String source;
    public long tid;
    public long firstBufferingTime;
    public int stallCount;
    public String videoUrl;
    public long pid;
    public long rid;
    public long sourceId;
    public List<String> fromList = new ArrayList<>();
    public int status;

    public PlayStatsRecord(String tag) {
        this.tag = tag;
    }
}

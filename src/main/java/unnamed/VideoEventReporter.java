/*
 * Singleton collector of the session's video events: add keeps each event in a local list and
 * forwards it to PlayStatsUploader, addWithKey lets a key through only once, and getLatest reads
 * the list's tail. All methods share the instance lock, so the list, the key set and the
 * forwarding stay consistent across threads.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The video events of the session: each goes to the play statistics' upload queue
 * (PlayStatsUploader), sent when the media browser closes. getLatest gives the last event, so a
 * play of the same video that follows before the upload can be merged into it.
 */
public class VideoEventReporter {
    private static final VideoEventReporter instance = new VideoEventReporter();

    private final List<VideoEvent> events = new ArrayList<>();
    private final Set<String> keys = new HashSet<>();

    public static VideoEventReporter getInstance() {
        return instance;
    }

    public synchronized void add(VideoEvent event) {
        // A null event is neither stored nor uploaded.
        if (event == null) {
            return;
        }
        events.add(event);
        PlayStatsUploader.getInstance().add(event);
    }

    /**
     * Adds the event only once per key; later events with the same key are dropped.
     */
    public synchronized void addWithKey(String key, VideoEvent event) {
        // Set.add is false for a key already seen; the key is recorded even when the event is
        // null.
        if (keys.add(key)) {
            add(event);
        }
    }

    public synchronized VideoEvent getLatest() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }
}

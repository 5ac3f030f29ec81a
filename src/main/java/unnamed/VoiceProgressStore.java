/*
 * Singleton in-memory map from post id to the last voice position. Saving again for the same post
 * overwrites the earlier position, and the lock keeps concurrent saves from corrupting the
 * HashMap.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * Where each post's voice was left off, kept for this process's lifetime.
 */
public class VoiceProgressStore {
    private static final VoiceProgressStore instance = new VoiceProgressStore();

    private final Map<Long, Long> progress = new HashMap<>();

    public static VoiceProgressStore getInstance() {
        return instance;
    }

    /**
     * @param position ms into the voice of post pid
     */
    public synchronized void saveProgress(long pid, long position) {
        progress.put(pid, position);
    }
}

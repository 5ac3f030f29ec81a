/*
 * Static registry keyed by draft: package code reports through started, progressed, succeeded and
 * failed, which record a percent and forward it to the registered PublishCallback, and screens
 * register a callback and read the last percent to restore their progress. Keys are matched by
 * DraftData's equals and hashCode, and the plain HashMaps take no lock, so all calls belong on one
 * thread.
 */
package unnamed;

import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The callback and progress of each draft being published: one callback per draft, the one
 * registered last.
 */
public class PublishTaskManager {
    private static final Map<DraftData, PublishCallback> callbacks = new HashMap<>();
    private static final Map<DraftData, Integer> progress = new HashMap<>();

    public static void registerCallback(DraftData draft, PublishCallback callback) {
        callbacks.put(draft, callback);
    }

    public static int getProgress(DraftData draft) {
        Integer percent = progress.get(draft);
        // A draft that has not started, or has already finished, reads as 0.
        return percent == null ? 0 : percent;
    }

    static void started(DraftData draft) {
        progress.put(draft, 0);
        PublishCallback callback = callbacks.get(draft);
        if (callback != null) {
            callback.onStart();
        }
    }

    static void progressed(DraftData draft, int percent) {
        progress.put(draft, percent);
        PublishCallback callback = callbacks.get(draft);
        if (callback != null) {
            callback.onProgress(percent);
        }
    }

    static void succeeded(DraftData draft, PostDataBean post) {
        progress.remove(draft);
        // Success removes the callback so the map no longer holds the finished draft or the screen
        // behind its callback.
        PublishCallback callback = callbacks.remove(draft);
        if (callback != null) {
            callback.onSuccess(post);
        }
    }

    static void failed(DraftData draft, Throwable e) {
        progress.remove(draft);
        // Failure keeps the callback registered, unlike success, so a later started call for the
        // same draft still reaches it.
        PublishCallback callback = callbacks.get(draft);
        if (callback != null) {
            callback.onError(e, draft);
        }
    }
}

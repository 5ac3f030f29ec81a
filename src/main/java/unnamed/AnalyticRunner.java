/*
 * Owns one background HandlerThread for stats. scheduleFlush debounces uploads by reposting a
 * single flush task. upload drains AnalyticCache, wraps the events as {"list": [...]} and sends
 * them through StatManager, putting them back into the cache if the upload fails.
 */
package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The stats thread: builds and caches events, and uploads the cache a while after the last event
 * (or at once on flush) through StatManager.
 */
public class AnalyticRunner {
    public static long flushDelayMillis = 10000;

    /**
     * Created lazily, with synchronized getInstance, so only one stats thread is ever started.
     */
    private static AnalyticRunner instance;
    private final Handler handler;
    private final Runnable flushTask = new Runnable() {
        @Override
        public void run() {
            upload();
        }
    };

    public static synchronized AnalyticRunner getInstance() {
        if (instance == null) {
            instance = new AnalyticRunner();
        }
        return instance;
    }

    private AnalyticRunner() {
        HandlerThread thread = new HandlerThread("stat-analytic");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public void scheduleFlush(long delayMillis) {
        // Removing the task first makes each call restart the delay; events at 0 s and 4 s with a
        // 10000 ms delay flush once, at 14 s.
        handler.removeCallbacks(flushTask);
        handler.postDelayed(flushTask, delayMillis);
    }

    public void flush() {
        // A zero delay still posts to the handler, so upload always runs on the stats thread and
        // never on the caller's.
        scheduleFlush(0);
    }

    private void upload() {
        Map<String, String> events = AnalyticCache.drain();
        if (events.isEmpty()) {
            return;
        }
        final JSONObject data = new JSONObject();
        try {
            JSONArray list = new JSONArray();
            for (String event : events.values()) {
                // Each cached value is parsed back into a JSONObject; a string that does not parse
                // ends this upload at the catch below.
                list.put(new JSONObject(event));
            }
            data.put("list", list);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // A final reference, so the anonymous callback can return these exact events to the cache.
        final Map<String, String> sent = events;
        StatManager.uploadEvents(data, new UploadCallback() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Kept for the next flush.
                for (Map.Entry<String, String> entry : sent.entrySet()) {
                    // Put back under their original ids, after any events cached since the drain,
                    // so the next upload sends them again.
                    AnalyticCache.put(entry.getKey(), entry.getValue());
                }
            }
        });
    }
}

/*
 * Collects records from any thread under the instance lock and sends them in one batch per upload
 * call. GsonUtils turns each record into a JSON object, and the request runs on the io scheduler.
 */
package unnamed;

import cn.galbelor.zyspeed.network.diagnosis.DiagnosisService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The queue of video play statistics (play records and video events): upload sends what is
 * queued as {"list": [...]} and empties the queue; sent events are marked reported.
 */
public class PlayStatsUploader {
    private static final PlayStatsUploader instance = new PlayStatsUploader();

    private final List<Object> pending = new ArrayList<>();

    public static PlayStatsUploader getInstance() {
        return instance;
    }

    public synchronized void add(Object record) {
        if (record != null) {
            pending.add(record);
        }
    }

    public void upload() {
        List<Object> records;
        synchronized (this) {
            if (pending.isEmpty()) {
                return;
            }
            // Copied and cleared under the lock, so records added during an upload wait for the
            // next one; this batch is not queued again if the send fails.
            records = new ArrayList<>(pending);
            pending.clear();
        }
        JSONArray list = new JSONArray();
        for (Object record : records) {
            list.put(GsonUtils.toJsonObject(record));
            // Events are marked before the request is made, whatever its outcome.
            if (record instanceof VideoEvent) {
                ((VideoEvent) record).reported = true;
            }
        }
        JSONObject body = new JSONObject();
        try {
            body.put("list", list);
        } catch (JSONException e) {
            // If the body cannot be built, the batch taken above is dropped.
            return;
        }
        ApiClient.create(DiagnosisService.class).videoPlayStatReporter(body)
                .subscribeOn(Schedulers.io())
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are only logged; nothing is retried.
                        SocialLogger.w("PlayStatsUploader", e);
                    }

                    @Override
                    public void onNext(Void result) {
                    }
                });
    }
}

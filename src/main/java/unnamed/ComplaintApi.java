/*
 * Packs an appeal (topic id, post id, type, reason, free text) into JSON, posts it through
 * ComplaintService, and relays the answer to the callback on the main thread.
 */
package unnamed;

import cn.galbelor.zyspeed.api.complaint.ComplaintService;
import cn.galbelor.zyspeed.json.EmptyJson;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Sends a member's appeal about a post to the server. The callback hears on the main thread;
 * success carries nothing (null).
 */
public class ComplaintApi {

    public interface Callback {
        void onSuccess(Object result);

        void onError(Throwable t);
    }

    /**
     * callback must be non-null, because every outcome calls it directly.
     */
    public static void submit(long topicId, long postId, String type, int reason, String content,
                              final Callback callback) {
        JSONObject params = new JSONObject();
        try {
            params.put("tid", topicId);
            params.put("pid", postId);
            params.put("type", type);
            params.put("reason", reason);
            params.put("content", content);
        } catch (JSONException e) {
            // A failure to build the JSON is reported at once, on the caller's thread, and no
            // request is sent.
            callback.onError(e);
            return;
        }
        ApiClient.create(ComplaintService.class).create(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<EmptyJson>() {
                    @Override
                    public void onNext(EmptyJson result) {
                        // The EmptyJson answer carries nothing, so success passes null.
                        callback.onSuccess(null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }
}

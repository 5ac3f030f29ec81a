/*
 * Posts a like or a dislike for one danmaku id through MediaService. Both go through run, which
 * observes on the main thread and relays the outcome to an optional callback.
 */
package unnamed;

import cn.galbelor.zyspeed.api.media.MediaService;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Likes and dislikes danmakus; the callback hears on the main thread (onSuccess with null).
 */
public class DanmakuLikeApi {

    public interface LikeCallback {
        void onSuccess(Object o);

        void onError(Throwable t);
    }

    public static void like(long danmakuId, LikeCallback callback) {
        run(ApiClient.create(MediaService.class).likeDanmaku(CommentApi.body("id", danmakuId)), callback);
    }

    public static void dislike(long danmakuId, LikeCallback callback) {
        run(ApiClient.create(MediaService.class).dislikeDanmaku(CommentApi.body("id", danmakuId)), callback);
    }

    /**
     * Success fires once per emitted value, with the JSON answer dropped; a call that completes
     * without a value tells the callback nothing.
     */
    private static void run(Observable<JSONObject> call, final LikeCallback callback) {
        call.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onNext(JSONObject result) {
                if (callback != null) {
                    callback.onSuccess(null);
                }
            }
        });
    }
}

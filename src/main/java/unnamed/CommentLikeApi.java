/*
 * Sends like, dislike and cancel-like requests for a comment through ReviewService, all with the
 * same body of pid, rid, from and status. Each call is observed on the main thread and reduced to
 * a completion-or-error signal for an optional Callback; the server's JSON answer is dropped.
 */
package unnamed;

import cn.galbelor.zyspeed.api.review.ReviewService;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Likes, dislikes and takes back the like of a post's comment; the callback hears on the main
 * thread.
 */
public class CommentLikeApi {

    public interface Callback {
        void onCompleted();

        void onError(Throwable e);
    }

    /**
     * status is passed to the server unchanged; this class gives it no meaning.
     */
    public static void like(long postId, long commentId, String from, int status, Callback callback) {
        run(service().like(body(postId, commentId, from, status)), callback);
    }

    public static void dislike(long postId, long commentId, String from, int status, Callback callback) {
        run(service().dislike(body(postId, commentId, from, status)), callback);
    }

    public static void cancelLike(long postId, long commentId, String from, int status, Callback callback) {
        run(service().cancelLike(body(postId, commentId, from, status)), callback);
    }

    /**
     * A service is requested from ApiClient on every call; nothing is cached in this class.
     */
    private static ReviewService service() {
        return ApiClient.create(ReviewService.class);
    }

    private static JSONObject body(long postId, long commentId, String from, int status) {
        return CommentApi.body("pid", postId, "rid", commentId, "from", from, "status", status);
    }

    /**
     * onCompleted is forwarded only when the stream ends without an error, so a caller never hears
     * both outcomes for one request.
     */
    private static void run(Observable<JSONObject> call, final Callback callback) {
        call.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                if (callback != null) {
                    callback.onCompleted();
                }
            }

            @Override
            public void onError(Throwable e) {
                if (callback != null) {
                    callback.onError(e);
                }
            }

            @Override
            public void onNext(JSONObject result) {
            }
        });
    }
}

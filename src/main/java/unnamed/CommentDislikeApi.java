/*
 * Wraps three service calls so that each is observed on the Android main thread and its outcome
 * reaches a Callback that may be null: a poll vote, a like on an answer's comment, and a dislike
 * on one. CommentApi.body builds every request body from alternating key and value pairs. vote and
 * dislike share the run helper, which reports each emitted value as success. like reports success
 * only when the stream completes, and always with null, because the value it emits is ignored.
 */
package unnamed;

import cn.galbelor.zyspeed.api.post.PostService;
import cn.galbelor.zyspeed.api.review.ReviewService;
import cn.galbelor.zyspeed.json.post.PostDisLike;
import cn.galbelor.zyspeed.json.post.VoteJson;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Votes in a post's poll, and likes and dislikes comments of answers; the callback hears the
 * answer on the main thread.
 */
public class CommentDislikeApi {

    /**
     * Result sink for one request. Every method accepts a null Callback, and then the outcome is
     * simply not reported.
     */
    public interface Callback<T> {
        void onSuccess(T t);

        void onError(Throwable e);
    }

    /**
     * Votes for item in the poll voteId of the post.
     */
    public static void vote(long postId, long voteId, String item, String from, Callback<VoteJson> callback) {
        run(ApiClient.create(PostService.class).vote(
                CommentApi.body("pid", postId, "vid", voteId, "item", item, "from", from)), callback);
    }

    /**
     * Unlike vote and dislike, success here comes from onCompleted, so the caller hears
     * onSuccess(null) only once the stream finishes, and never if it ends in an error.
     */
    public static void like(long commentId, long postId, String from, final Callback<Void> callback) {
        ApiClient.create(ReviewService.class).likeAnswerReview(CommentApi.body("rid", commentId, "pid", postId, "from", from))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onError(e);
                        }
                    }

                    // Whatever the like call emits is discarded; only completion or an error
                    // matters.
                    @Override
                    public void onNext(Object o) {
                    }
                });
    }

    public static void dislike(long commentId, long postId, String from, Callback<PostDisLike> callback) {
        run(ApiClient.create(ReviewService.class).dislikeAnswerReview(
                CommentApi.body("rid", commentId, "pid", postId, "from", from)), callback);
    }

    /**
     * Success is reported once per emitted item. A call that completes without emitting leaves the
     * callback silent, and a call that emits twice calls onSuccess twice.
     */
    private static <T> void run(Observable<T> call, final Callback<T> callback) {
        call.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<T>() {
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
            public void onNext(T t) {
                if (callback != null) {
                    callback.onSuccess(t);
                }
            }
        });
    }
}

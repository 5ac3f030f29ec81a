/*
 * Sends follow or unfollow requests with the member id under "mid" and the source under "from".
 * Once the request completes, the new follow state is recorded through
 * PostViewFactory.setFollowing before the callback is told. No subscription is kept, so a request
 * cannot be cancelled.
 */
package unnamed;

import cn.galbelor.zyspeed.api.feed.FeedService;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Follows and unfollows members; the callback runs on the main thread.
 */
public class MemberFollowApi {

    public interface Callback {
        void onError(Throwable throwable);

        void onCompleted();
    }

    public static void follow(long memberId, String from, Callback callback) {
        JSONObject body = body(memberId, from);
        run(ApiClient.create(FeedService.class).follow(body), memberId, true, callback);
    }

    public static void unfollow(long memberId, String from, Callback callback) {
        JSONObject body = body(memberId, from);
        run(ApiClient.create(FeedService.class).unfollow(body), memberId, false, callback);
    }

    /**
     * Same request and effect as unfollow.
     */
    public static void cancelFollow(long memberId, String from, Callback callback) {
        unfollow(memberId, from, callback);
    }

    private static JSONObject body(long memberId, String from) {
        JSONObject body = CommentApi.body("mid", memberId, "from", from);
        return body;
    }

    private static void run(Observable<JSONObject> call, final long memberId, final boolean follow,
                            final Callback callback) {
        call.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
                // Recorded only on completion; an error leaves the stored follow state untouched.
                PostViewFactory.setFollowing(memberId, follow);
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

            // The answer's content is ignored; success means the call completed.
            @Override
            public void onNext(JSONObject jsonObject) {
            }
        });
    }
}

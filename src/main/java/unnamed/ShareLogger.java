/*
 * Sends one share record to the server and ignores the reply.
 */
package unnamed;

import cn.galbelor.zyspeed.api.share.ShareService;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * Records shares with the server.
 */
public class ShareLogger {

    /**
     * A share of the post pid, or of its comment rid (0 for the post), to target.
     */
    public static void logShare(long pid, long rid, String from, String target) {
        // The result is dropped and a failure is only logged as a warning, so a caller never
        // learns whether the record was stored.
        ApiClient.create(ShareService.class)
                .record(CommentApi.body("pid", pid, "rid", rid, "from", from, "target", target))
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SocialLogger.w("ShareLogger", e);
                    }

                    @Override
                    public void onNext(JSONObject result) {
                    }
                });
    }
}

/*
 * Builds one danmaku request (post, media, comment, reply, position, text) and posts it through
 * MediaService. The answer is reduced to a success flag, an error and the stored item for an
 * optional callback.
 */
package unnamed;

import cn.galbelor.zyspeed.api.media.MediaService;
import cn.galbelor.zyspeed.background.danmaku.DanmakuItem;
import cn.galbelor.zyspeed.ui.danmaku.DanmakuJson;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Sends danmakus: the text at a playback position of a post's (or comment's) video or image.
 */
public class DanmakuSender {

    public interface SendCallback {
        /**
         * On success item is the danmaku as the server keeps it; otherwise t says why.
         */
        void onResult(boolean result, Throwable t, DanmakuItem item);
    }

    /**
     * mediaId is the video's (or image's) id; commentId and replyId are 0 for a post's media;
     * position is in milliseconds. The callback hears on the main thread.
     */
    public void send(long pid, long mediaId, long commentId, long replyId, long position, String content,
                     final SendCallback callback) {
        // Every field is always sent, including comment and reply ids of 0; nothing is clamped or
        // checked in this class.
        ApiClient.create(MediaService.class)
                .sendDanmaku(CommentApi.body("pid", pid, "id", mediaId, "rid", commentId, "prid", replyId,
                        "pos", position, "text", content))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DanmakuJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callback != null) {
                            callback.onResult(false, e, null);
                        }
                    }

                    @Override
                    public void onNext(DanmakuJson json) {
                        if (callback != null) {
                            // Success requires the server to return a danmaku object. An answer
                            // without one is reported as a failure with a null throwable, so t may
                            // be null even when result is false.
                            callback.onResult(json != null && json.danmaku != null, null,
                                    json == null ? null : json.danmaku);
                        }
                    }
                });
    }
}

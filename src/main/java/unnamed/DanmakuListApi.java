/*
 * Requests the danmaku list of a media item from MediaService and hands the list to the callback
 * on the main thread; a failure is only logged.
 */
package unnamed;

import cn.galbelor.zyspeed.api.media.MediaService;
import cn.galbelor.zyspeed.background.danmaku.DanmakuItem;
import cn.galbelor.zyspeed.ui.danmaku.DanmakuListJson;

import java.util.ArrayList;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Loads the danmakus of a post's video or image (of a comment when rid is above 0); the callback
 * hears on the main thread, and nothing on an error.
 */
public class DanmakuListApi {

    public interface Callback {
        void onLoaded(ArrayList<DanmakuItem> danmakus);
    }

    public static void load(long pid, long mediaId, long rid, final Callback callback) {
        // rid is clamped with Math.max, so a negative rid is sent as 0, e.g. -1 becomes 0, the
        // same as for a post's own media.
        ApiClient.create(MediaService.class)
                .danmakuList(CommentApi.body("pid", pid, "id", mediaId, "rid", Math.max(0, rid)))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<DanmakuListJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        SocialLogger.w("DanmakuListApi", e);
                    }

                    @Override
                    public void onNext(DanmakuListJson json) {
                        // A null answer or a null list is ignored, so the caller hears nothing in
                        // that case, just as after an error.
                        if (json != null && json.list != null) {
                            callback.onLoaded(json.list);
                        }
                    }
                });
    }
}

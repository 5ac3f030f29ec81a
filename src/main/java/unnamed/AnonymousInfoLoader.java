/*
 * Requests the anonymous user info for one post id through PostService and delivers it to the
 * callback on the main thread. Errors are shown with ErrorToaster instead of reaching the
 * callback.
 */
package unnamed;

import android.content.Context;

import cn.galbelor.zyspeed.api.post.PostService;
import cn.galbelor.zyspeed.ui.anmstopic.AnmsUserInfo;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Loads the member's anonymous identity in a post; the callback hears only when it came.
 */
public class AnonymousInfoLoader {

    public interface AnonymousInfoCallback {
        void onLoaded(AnmsUserInfo info);
    }

    private final Context context;
    private final long postId;

    public AnonymousInfoLoader(Context context, long postId) {
        this.context = context;
        this.postId = postId;
    }

    public void load(final AnonymousInfoCallback callback) {
        // The body is {"pid": postId}. observeOn moves both the callback and the error toast onto
        // the main thread.
        ApiClient.create(PostService.class).anonymousInfo(CommentApi.body("pid", postId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AnmsUserInfo>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The callback is never called on error, so a caller waiting on it for a
                        // loading state gets no signal.
                        ErrorToaster.showError(context, e);
                    }

                    @Override
                    public void onNext(AnmsUserInfo info) {
                        callback.onLoaded(info);
                    }
                });
    }
}

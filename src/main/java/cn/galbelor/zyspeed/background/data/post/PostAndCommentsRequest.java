/*
 * Builds a request body holding the post id, sends it through the post service and hands the
 * decoded answer or the error to whichever listener is registered when it arrives. Registering,
 * querying and unregistering all share the one listener field, so register before calling query.
 * Unregistering lets a late answer fall through without effect.
 */
package cn.galbelor.zyspeed.background.data.post;

import cn.galbelor.zyspeed.api.post.PostService;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiClient;

/**
 * Fetches one post from the server; the listener hears the answer on the main thread.
 */
public class PostAndCommentsRequest {

    public interface OnQueryPostFinishListener {
        void onQueryPostFinish(PostDetailResponse response);

        void onFailure(Throwable e);
    }

    private final long postId;
    private OnQueryPostFinishListener listener;

    public PostAndCommentsRequest(long postId) {
        this.postId = postId;
    }

    public void registerOnQueryPostFinishListener(OnQueryPostFinishListener listener) {
        this.listener = listener;
    }

    /**
     * An answer arriving later is dropped.
     */
    public void unregisterOnQueryPostFinishListener() {
        this.listener = null;
    }

    public void query() {
        JSONObject params = new JSONObject();
        try {
            params.put("pid", postId);
        } catch (JSONException e) {
            // A failure to build the body reaches the listener at once, before any network call,
            // and ends the query.
            deliverFailure(e);
            return;
        }
        ApiClient.create(PostService.class).detail(params)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostDetailResponse>() {
                    @Override
                    public void onNext(PostDetailResponse response) {
                        // The listener is read when the answer arrives, not when query runs, so
                        // unregistering after query suppresses the answer.
                        if (listener != null) {
                            listener.onQueryPostFinish(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        deliverFailure(e);
                    }

                    // Completion needs no work; the single answer was handled in onNext.
                    @Override
                    public void onCompleted() {
                    }
                });
    }

    private void deliverFailure(Throwable e) {
        if (listener != null) {
            listener.onFailure(e);
        }
    }
}

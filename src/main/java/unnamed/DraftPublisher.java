/*
 * Keeps a process-wide list of drafts and a single publishing slot. publish(draft) takes the slot
 * or leaves the draft waiting; holding the slot, it checks the medias, uploads the local ones
 * through MediaUploader, then create posts a JSON body through PostService. Every end, success in
 * onNext or fail, frees the slot and calls next, which starts the first waiting draft, so drafts
 * go out one by one in list order. PublishTaskManager is told of each start, progress, success and
 * failure. The publishing slot and nextId have no lock; the post's result is observed on the main
 * thread.
 */
package unnamed;

import cn.galbelor.zyspeed.api.post.PostService;
import cn.galbelor.zyspeed.background.data.post.PostDetailResponse;
import cn.galbelor.zyspeed.json.WebPage;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.media.LocalMedia;

import com.izuiyou.network.ClientErrorException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Publishes posts: first the medias through {@link MediaUploader}, then the post itself. A post
 * stays a draft (see {@link #getDrafts()}) until the server has it, so one that failed can be sent
 * again; one post is sent at a time.
 */
public class DraftPublisher {
    /**
     * CopyOnWriteArrayList lets next iterate while publish or onNext adds or removes drafts.
     */
    private static final List<DraftData> drafts = new CopyOnWriteArrayList<>();
    /**
     * The draft now being sent, or null. Callbacks compare it with their own draft to ignore
     * results for a draft that was deleted or no longer holds the slot.
     */
    private static DraftData publishing;
    private static long nextId = 1;

    /**
     * Makes a draft of the post and sends it. mediaType: 0 for medias that are local files;
     * postType: the kind of post the server is told (1 a plain post).
     */
    public static DraftData publish(String page, String content, TopicInfoBean topic,
            ArrayList<String> voteOptions, List<LocalMedia> medias, String link, int mediaType,
            WebPage vote, int postType) {
        DraftData draft = new DraftData();
        draft.localId = nextId++;
        draft.page = page;
        draft.content = content;
        draft.topic = topic;
        // Copied, so later changes to the caller's lists do not reach the draft.
        draft.voteOptions = voteOptions == null ? null : new ArrayList<>(voteOptions);
        draft.medias = medias == null ? new ArrayList<LocalMedia>() : new ArrayList<>(medias);
        draft.link = link;
        draft.mediaType = mediaType;
        draft.vote = vote;
        draft.postType = postType;
        drafts.add(draft);
        // While another draft holds the slot, this returns with the new draft waiting at status 0.
        publish(draft);
        return draft;
    }

    /**
     * Sends a draft (again). While another draft is being sent this one waits (status 0) and goes
     * when that one ends.
     */
    public static void publish(final DraftData draft) {
        // A draft passed in again after delete is added back at the end of the list.
        if (!drafts.contains(draft)) {
            drafts.add(draft);
        }
        if (publishing != null) {
            // Status 0 is what next looks for, so a failed draft resent while busy becomes a
            // waiting one.
            draft.status = 0;
            return;
        }
        publishing = draft;
        draft.status = 1;
        // The last failure is cleared so a retry starts clean.
        draft.error = 0;
        draft.errorMessage = null;
        PublishTaskManager.started(draft);
        List<LocalMedia> local = new ArrayList<>();
        for (LocalMedia media : draft.medias) {
            // Medias with an id of 1 or more already have the server's id from an earlier try, so
            // a retry uploads only the rest.
            if (media.id < 1) {
                if (media.path == null || !new File(media.path).exists()) {
                    // Fails before any upload if one local file is gone; fail sees this draft in
                    // the slot and frees it.
                    fail(draft, 4, describeError(4), null);
                    return;
                }
                local.add(media);
            }
        }
        if (local.isEmpty()) {
            // No local media, as in a text-only post or a retry after every upload finished, goes
            // straight to creating the post.
            create(draft);
            return;
        }
        new MediaUploader().upload(local, "post", new MediaUploadCallback<LocalMedia>() {
            @Override
            public void onProgress(LocalMedia media, long done, long total) {
                int uploaded = 0;
                for (LocalMedia m : draft.medias) {
                    if (m.id > 0) {
                        uploaded++;
                    }
                }
                // With 3 medias of which 2 have server ids, this gives 2*90/3 = 60. Progress stays
                // at 90 or below until the post is created. The list is not empty here, since
                // local is not.
                PublishTaskManager.progressed(draft, uploaded * 90 / draft.medias.size());
            }
        }, new UploadResultCallback() {
            @Override
            public void onUploadSuccess(List<Long> imageIds, List<Long> videoIds, ArrayList<LocalMedia> medias) {
                // A late result for a draft that was deleted or no longer holds the slot creates
                // nothing.
                if (publishing != draft) {
                    return;
                }
                // 2 records, as DraftData says, that every media now has the server's id.
                draft.mediaType = 2;
                create(draft);
            }

            @Override
            public void onUploadFailure(Throwable e) {
                fail(draft, 1, describeError(1), e);
            }
        });
    }

    private static void create(final DraftData draft) {
        JSONObject body = new JSONObject();
        try {
            body.put("content", draft.content == null ? "" : draft.content);
            // A draft without a topic sends tid 0.
            body.put("tid", draft.topic == null ? 0 : draft.topic.topicID);
            body.put("type", draft.postType);
            body.put("from", draft.page);
            JSONArray images = new JSONArray();
            JSONArray videos = new JSONArray();
            for (LocalMedia media : draft.medias) {
                (media.type == 1 ? videos : images).put(media.id);
            }
            body.put("imgs", images);
            body.put("videos", videos);
            // An empty vote list is left out rather than sent as [].
            if (draft.voteOptions != null && !draft.voteOptions.isEmpty()) {
                body.put("vote", new JSONArray(draft.voteOptions));
            }
            if (draft.vote != null) {
                body.put("link", new JSONObject().put("type", draft.vote.linkType)
                        .put("url", draft.vote.url).put("title", draft.vote.title));
            }
            if (draft.audioUrl != null) {
                body.put("audio", new JSONObject().put("url", draft.audioUrl)
                        .put("dur", draft.audioDuration));
            }
        } catch (JSONException e) {
            // A JSON build failure is reported as error 2, like a network error.
            fail(draft, 2, describeError(2), e);
            return;
        }
        ApiClient.create(PostService.class).create(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<PostDetailResponse>() {
                    @Override
                    public void onNext(PostDetailResponse response) {
                        // Removed from the drafts even when it no longer holds the slot, since the
                        // server has it now.
                        draft.status = 16;
                        drafts.remove(draft);
                        if (publishing != draft) {
                            return;
                        }
                        // The slot is freed before next, so next's publish can take it.
                        publishing = null;
                        PublishTaskManager.succeeded(draft, response.getPostDataBean());
                        ToastUtil.showToast("发布成功");
                        next();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ClientErrorException) {
                            ClientErrorException error = (ClientErrorException) e;
                            // The server's own code and message go on the draft.
                            fail(draft, error.errCode(), error.errMessage(), e);
                        } else {
                            fail(draft, 2, describeError(2), e);
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    private static void fail(DraftData draft, int error, String message, Throwable e) {
        // A late result for a draft no longer in the slot changes nothing.
        if (publishing != draft) {
            return;
        }
        draft.status = -1;
        draft.error = error;
        draft.errorMessage = message;
        publishing = null;
        // Without a Throwable, a new Exception carries the message to PublishTaskManager.
        PublishTaskManager.failed(draft, e == null ? new Exception(message) : e);
        next();
    }

    /** Sends the next waiting draft, if any. */
    private static void next() {
        // Takes the first draft in list order with status 0; failed drafts (-1) are not resent
        // here.
        for (DraftData draft : drafts) {
            if (draft.status == 0) {
                publish(draft);
                return;
            }
        }
    }

    public static boolean isPublishing() {
        return publishing != null;
    }

    /** Forgets the draft. */
    public static void delete(DraftData draft) {
        drafts.remove(draft);
        // Freeing the slot does not start the next draft, so waiting drafts go on the next publish
        // call; any later result for the deleted draft fails the slot checks.
        if (publishing == draft) {
            publishing = null;
        }
    }

    /** The drafts not yet on the server, oldest first. */
    public static List<DraftData> getDrafts() {
        // A copy, so callers cannot change the list itself.
        return new ArrayList<>(drafts);
    }

    /** The text for one of DraftPublisher's own error codes; null for others. */
    public static String describeError(int error) {
        // These are the codes this class passes to fail; server codes give null.
        switch (error) {
            case 1:
                return "上传失败";
            case 2:
                return "网络错误";
            case 4:
                return "文件已不存在";
            default:
                return null;
        }
    }
}

/*
 * Holds one comment's target and contents in protected fields and sends them in two stages.
 * publish fills in the text, images, videos and a timestamp tag, then either sends at once or
 * first uploads the voice clip and sends once its URL arrives. publishRequest turns the fields
 * into a body with CommentSender and posts it through the review service, reporting to
 * mPublishListener on the main thread. publish replaces any listener set by setPublishListener
 * with one that forwards to its callback.
 */
package cn.galbelor.zyspeed.background.review;

import android.text.TextUtils;

import cn.galbelor.zyspeed.api.review.ReviewService;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.json.VideoSt;
import cn.galbelor.zyspeed.json.review.CommentResult;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import unnamed.ApiClient;
import unnamed.CommentApi;
import unnamed.CommentSender;
import unnamed.VoiceClip;

/**
 * Publishes a comment on a post (Post) or a reply to a comment (Reply) with its text, voice
 * clip, images and videos: publish uploads the voice clip first (mAudio), then publishRequest
 * sends the comment. Subclasses send other kinds (an answer's comment) from the same fields.
 */
public class CommentPublisher {

    /**
     * Decides the comment id in the body: Post always sends 0, Reply sends mCid.
     */
    public enum PublishType {
        Post, Reply
    }

    /**
     * The outcome, on the main thread: the new comment with the post's comment count.
     */
    public interface PublishListener {
        void onPublishSucceeded(Comment comment, int reviewCount, String tag);

        void onPublishFailed(Throwable e);
    }

    /**
     * A voice clip as the server keeps it.
     */
    public static class Audio {
        public final String soundUrl;
        /**
         * Length of the clip, copied from the VoiceClip and not from the upload answer.
         */
        public final int dur;

        public Audio(String soundUrl, int dur) {
            this.soundUrl = soundUrl;
            this.dur = dur;
        }
    }

    protected final PublishType mType;
    /** The post (or question) commented on. */
    protected long _pid;
    /** The comment replied to; 0 for a post's comment. */
    protected long mCid;
    /**
     * Passed into the body as is; the four-argument constructor fixes it at 1.
     */
    protected int mCType;
    protected String mFrom;
    protected String mContent;
    protected Audio mAudio;
    protected ArrayList<Long> mImageIds;
    protected ArrayList<VideoSt> mVideos;
    /**
     * The time of the publish call in milliseconds, as text, handed back on success so a caller
     * can match an answer to its publish.
     */
    protected String mPublishTag;
    protected PublishListener mPublishListener;
    protected Subscriber<JSONObject> mSubscriber;

    /**
     * id is the post (Post) or the comment (Reply); replyId the comment replied to, if any.
     */
    public CommentPublisher(PublishType pType, long id, int replyId, String from) {
        // id goes into _pid and replyId, widened to long, into mCid, with mCType 1.
        this(pType, id, replyId, 1, from);
    }

    public CommentPublisher(PublishType pType, long pid, long cid, int cType, String from) {
        this.mType = pType;
        this._pid = pid;
        this.mCid = cid;
        this.mCType = cType;
        this.mFrom = from;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    public void setPublishListener(PublishListener listener) {
        this.mPublishListener = listener;
    }

    /**
     * Publishes; voiceText is what the voice clip says, sent as the text when there is no other.
     */
    public void publish(String content, VoiceClip voiceClip, ArrayList<Long> images, String voiceText,
                        ArrayList<VideoSt> videos, final CommentApi.Callback callback) {
        // A null or empty content falls back to the clip's text, so a voice-only comment still
        // carries words.
        setContent(TextUtils.isEmpty(content) ? voiceText : content);
        mImageIds = images;
        mVideos = videos;
        mPublishTag = String.valueOf(System.currentTimeMillis());
        mPublishListener = new PublishListener() {
            @Override
            public void onPublishSucceeded(Comment comment, int reviewCount, String tag) {
                if (callback != null) {
                    callback.onSuccess(comment, reviewCount, tag);
                }
            }

            @Override
            public void onPublishFailed(Throwable e) {
                if (callback != null) {
                    callback.onFailure(e);
                }
            }
        };
        // Without a clip, mAudio is cleared so that a clip from an earlier publish on this object
        // is not sent again.
        if (voiceClip == null) {
            mAudio = null;
            publishRequest();
            return;
        }
        uploadAudio(voiceClip).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Audio>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed upload ends the publish here, and the comment itself is never sent.
                mPublishListener.onPublishFailed(e);
            }

            @Override
            public void onNext(Audio audio) {
                // The comment is sent only once the clip's URL is known, and from the main thread.
                mAudio = audio;
                publishRequest();
            }
        });
    }

    /**
     * Sends the comment from the fields.
     */
    public void publishRequest() {
        JSONObject body;
        try {
            // Without audio, the body gets a null URL and a duration of 0.
            body = CommentSender.commentBody(_pid, mCType, mType == PublishType.Reply ? mCid : 0, mContent,
                    mAudio == null ? null : mAudio.soundUrl, mAudio == null ? 0 : mAudio.dur, mImageIds, mVideos,
                    null, mFrom);
        } catch (JSONException e) {
            // The listener is null only if neither publish nor setPublishListener has run.
            if (mPublishListener != null) {
                mPublishListener.onPublishFailed(e);
            }
            return;
        }
        ApiClient.create(ReviewService.class).add(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CommentResult>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mPublishListener != null) {
                            mPublishListener.onPublishFailed(e);
                        }
                    }

                    @Override
                    public void onNext(CommentResult result) {
                        if (mPublishListener != null) {
                            // Success carries the server's new comment and count, with the tag set
                            // by publish, which is null if publish never ran.
                            mPublishListener.onPublishSucceeded(result.review, result.reviewCount, mPublishTag);
                        }
                    }
                });
    }

    /**
     * Builds an Audio from the upload answer's "url" key (empty text when the key is missing, per
     * optString) and the clip's own duration.
     */
    private static Observable<Audio> uploadAudio(final VoiceClip voiceClip) {
        return CommentSender.uploadAudio(voiceClip).map(new Func1<JSONObject, Audio>() {
            @Override
            public Audio call(JSONObject uploaded) {
                return new Audio(uploaded.optString("url"), voiceClip.dur);
            }
        });
    }
}

package cn.galbelor.zyspeed.background.review;

import android.text.TextUtils;
import android.util.Base64;

import cn.galbelor.zyspeed.api.review.ReviewService;
import cn.galbelor.zyspeed.api.upload.UploadService;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.json.VideoSt;
import cn.galbelor.zyspeed.json.review.CommentResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import unnamed.ApiClient;
import unnamed.CommentApi;
import unnamed.GsonUtils;
import unnamed.VoiceClip;

/**
 * Publishes a comment on a post (Post) or a reply to a comment (Reply) with its text, voice
 * clip, images and videos: publish uploads the voice clip first (mAudio), then publishRequest
 * sends the comment. Subclasses send other kinds (an answer's comment) from the same fields.
 */
public class CommentPublisher {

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
    protected int mCType;
    protected String mFrom;
    protected String mContent;
    protected Audio mAudio;
    protected ArrayList<Long> mImageIds;
    protected ArrayList<VideoSt> mVideos;
    protected String mPublishTag;
    protected PublishListener mPublishListener;
    protected Subscriber<JSONObject> mSubscriber;

    /**
     * id is the post (Post) or the comment (Reply); replyId the comment replied to, if any.
     */
    public CommentPublisher(PublishType pType, long id, int replyId, String from) {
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
                mPublishListener.onPublishFailed(e);
            }

            @Override
            public void onNext(Audio audio) {
                mAudio = audio;
                publishRequest();
            }
        });
    }

    /**
     * Sends the comment from the fields.
     */
    public void publishRequest() {
        JSONObject body = new JSONObject();
        try {
            body.put("pid", _pid);
            body.put("c_type", mCType);
            if (mType == PublishType.Reply && mCid != 0) {
                body.put("rid", mCid);
            }
            body.putOpt("review", mContent);
            if (mAudio != null) {
                JSONObject sound = new JSONObject();
                sound.put("url", mAudio.soundUrl);
                sound.put("dur", mAudio.dur);
                body.put("audio", sound);
            }
            JSONArray images = new JSONArray();
            if (mImageIds != null) {
                for (Long id : mImageIds) {
                    images.put(id);
                }
            }
            body.put("imgs", images);
            JSONArray videos = new JSONArray();
            if (mVideos != null) {
                for (VideoSt video : mVideos) {
                    videos.put(GsonUtils.toJsonObject(video));
                }
            }
            body.put("videos", videos);
            body.putOpt("from", mFrom);
        } catch (JSONException e) {
            e.printStackTrace();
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
                            mPublishListener.onPublishSucceeded(result.review, result.reviewCount, mPublishTag);
                        }
                    }
                });
    }

    private static Observable<Audio> uploadAudio(final VoiceClip voiceClip) {
        return Observable.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject body = new JSONObject();
                body.put("data", Base64.encodeToString(read(new File(voiceClip.path)), Base64.NO_WRAP));
                body.put("fmt", voiceClip.format);
                body.put("dur", voiceClip.dur);
                return body;
            }
        }).subscribeOn(Schedulers.io()).flatMap(new Func1<JSONObject, Observable<JSONObject>>() {
            @Override
            public Observable<JSONObject> call(JSONObject body) {
                return ApiClient.create(UploadService.class).uploadAudio(body);
            }
        }).map(new Func1<JSONObject, Audio>() {
            @Override
            public Audio call(JSONObject uploaded) {
                return new Audio(uploaded.optString("url"), voiceClip.dur);
            }
        });
    }

    private static byte[] read(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
        }
        return data;
    }
}

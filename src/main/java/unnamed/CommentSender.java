/*
 * Builds comment and reply requests, posts them to ReviewService, and deletes comments. A send is
 * one Rx chain. When there is a voice clip, its file is first read, Base64-encoded and uploaded on
 * the io scheduler, and the returned url and the clip's duration go into the comment body. Without
 * a clip, a single null value lets the same chain run. sendComment and sendReply differ only in
 * rid, where 0 means a top-level comment. Both send and delete deliver their results to the given
 * callback on the main thread.
 */
package unnamed;

import android.util.Base64;

import cn.galbelor.zyspeed.api.review.ReviewService;
import cn.galbelor.zyspeed.api.upload.UploadService;
import cn.galbelor.zyspeed.json.VideoSt;
import cn.galbelor.zyspeed.json.review.CommentResult;
import cn.galbelor.zyspeed.background.data.Comment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Sends comments and replies, with their voice clip uploaded first, and deletes comments. The
 * callbacks hear on the main thread.
 */
public class CommentSender {

    public interface SendCallback {
        /**
         * reviewCount: how many comments the post has now; at: the members the comment named.
         */
        void onSendSuccess(Comment comment, int reviewCount, String at);

        void onSendError(Throwable thr);
    }

    public interface DeleteCallback {
        void onDeleteResult(boolean isSuccess, long cmtId, String tip);
    }

    /**
     * Passes rid 0, which commentBody treats as having no reply target and leaves out of the body.
     */
    public void sendComment(long postId, int cType, String text, VoiceClip voiceClip, ArrayList<Long> mediaIds,
                            ArrayList<VideoSt> videoSts, String at, String from, SendCallback callback) {
        send(postId, cType, 0, text, voiceClip, mediaIds, videoSts, at, from, callback);
    }

    /**
     * A reply to the comment rid.
     */
    public void sendReply(long postId, int cType, long rid, String text, VoiceClip voiceClip, ArrayList<Long> mediaIds,
                          String at, ArrayList<VideoSt> videoSts, String from, SendCallback callback) {
        // The parameter order differs from sendComment (at comes before videoSts), and send is
        // called with both in its own order.
        send(postId, cType, rid, text, voiceClip, mediaIds, videoSts, at, from, callback);
    }

    private void send(final long postId, final int cType, final long rid, final String text, final VoiceClip voiceClip,
                      final ArrayList<Long> mediaIds, final ArrayList<VideoSt> videoSts, final String at,
                      final String from, final SendCallback callback) {
        // Without a clip the chain starts from a single null, so the flatMap below runs the same
        // way; that null tells it there is no sound url.
        Observable<JSONObject> audio = voiceClip == null ? Observable.just((JSONObject) null) : uploadAudio(voiceClip);
        audio.flatMap(new Func1<JSONObject, Observable<CommentResult>>() {
            @Override
            public Observable<CommentResult> call(JSONObject uploaded) {
                JSONObject body;
                try {
                    // The url is read with optString, so an upload answer without a url gives an
                    // empty string, not null, and an audio block is still written; dur is 0 when
                    // there is no clip.
                    body = commentBody(postId, cType, rid, text, uploaded == null ? null : uploaded.optString("url"),
                            voiceClip == null ? 0 : voiceClip.dur, mediaIds, videoSts, at, from);
                } catch (JSONException e) {
                    // A failure while building the body becomes an error of the stream and reaches
                    // onSendError, the same as a network failure.
                    return Observable.error(e);
                }
                return ApiClient.create(ReviewService.class).add(body);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<CommentResult>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                callback.onSendError(e);
            }

            @Override
            public void onNext(CommentResult result) {
                // at comes from the caller's argument, not from the server's answer.
                callback.onSendSuccess(result.review, result.reviewCount, at);
            }
        });
    }

    /**
     * The body of a comment (rid 0) or a reply to the comment rid; soundUrl null when it has no
     * voice clip.
     */
    public static JSONObject commentBody(long postId, int cType, long rid, String text, String soundUrl, int dur,
                                         List<Long> mediaIds, List<VideoSt> videoSts, String at, String from)
            throws JSONException {
        // pid and c_type are always written, and rid only when it is non-zero, so rid 0 gives a
        // body with no rid key at all.
        JSONObject body = new JSONObject();
        body.put("pid", postId);
        body.put("c_type", cType);
        if (rid != 0) {
            body.put("rid", rid);
        }
        // putOpt skips a null value, so a null text, at or from leaves its key out instead of
        // writing JSON null.
        body.putOpt("review", text);
        if (soundUrl != null) {
            JSONObject sound = new JSONObject();
            sound.put("url", soundUrl);
            sound.put("dur", dur);
            body.put("audio", sound);
        }
        // imgs and videos are always present, as empty arrays when the lists are null or empty.
        JSONArray images = new JSONArray();
        if (mediaIds != null) {
            for (Long id : mediaIds) {
                images.put(id);
            }
        }
        body.put("imgs", images);
        JSONArray videos = new JSONArray();
        if (videoSts != null) {
            for (VideoSt video : videoSts) {
                // Each VideoSt is converted into a JSONObject through GsonUtils, so it nests as an
                // object rather than as a string.
                videos.put(GsonUtils.toJsonObject(video));
            }
        }
        body.put("videos", videos);
        body.putOpt("at", at);
        body.putOpt("from", from);
        return body;
    }

    /**
     * Uploads the voice clip; the server's answer holds its url.
     */
    public static Observable<JSONObject> uploadAudio(final VoiceClip voiceClip) {
        // fromCallable delays the file read until subscription, and subscribeOn(io) moves the read
        // and the encoding off the caller's thread; an IOException or JSONException becomes an
        // error of the stream.
        return Observable.fromCallable(new java.util.concurrent.Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                JSONObject body = new JSONObject();
                // NO_WRAP keeps the Base64 text on a single line, with no line breaks inside the
                // JSON string.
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
        });
    }

    /**
     * Reads the whole file into an array sized by file.length(). The loop is needed because a
     * single read may return fewer bytes than requested.
     */
    private static byte[] read(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // If the stream ends before the array is full, the remaining bytes stay zero and
                // the array is returned as it is.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return data;
        } finally {
            // Closed in finally, so the stream is released even when a read throws.
            in.close();
        }
    }

    /**
     * Deletes the comment; a refusal reaches the callback with the server's message.
     */
    public void deleteComment(long postId, final long commentId, final DeleteCallback callback) {
        ApiClient.create(ReviewService.class).delete(CommentApi.body("pid", postId, "rid", commentId))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                        // Success is reported on completion with a null tip; the JSON the server
                        // returns is ignored.
                        callback.onDeleteResult(true, commentId, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The tip is the throwable's message, which may be null.
                        callback.onDeleteResult(false, commentId, e.getMessage());
                    }

                    @Override
                    public void onNext(JSONObject result) {
                    }
                });
    }
}

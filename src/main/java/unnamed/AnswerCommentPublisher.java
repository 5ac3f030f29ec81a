/*
 * Sends a new comment on an answer to the server and reports the outcome to the publish listener
 * held by CommentPublisher. publishRequest builds a JSON body from the inherited fields (question
 * id, text, audio, image ids, videos), subscribes mSubscriber to
 * CommentService.publishAnswerComment and receives the reply on the main thread. A reply carrying
 * a "post" object that converts to a Comment counts as success; anything else is reported as a
 * failure.
 */
package unnamed;

import android.text.TextUtils;

import cn.galbelor.zyspeed.api.post.CommentService;
import cn.galbelor.zyspeed.background.data.Comment;
import cn.galbelor.zyspeed.background.review.CommentPublisher;
import cn.galbelor.zyspeed.json.VideoSt;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.izuiyou.common.ErrorMessageException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 回答评论的发布
 */

public class AnswerCommentPublisher extends CommentPublisher {


    public AnswerCommentPublisher(PublishType pType, long id,
                                  int replyId, String content) {
        super(pType, id, replyId, content);
    }

    public AnswerCommentPublisher(PublishType pType, long pid, long cid,
                                  int duplicate, String content) {
        super(pType, pid, cid, duplicate, content);
    }

    @Override
    public void setContent(String content) {
        super.setContent(content);
    }

    @Override
    public void publishRequest() {

        JSONObject request = new JSONObject();
        try {
            request.put("token", AccountManager.getInstance().getToken());

            // localid is the current time in milliseconds, taken anew for each request.
            request.put("localid", System.currentTimeMillis());

            request.put("question_id", _pid);
            if (!TextUtils.isEmpty(mFrom)) {
                request.put("from", mFrom);
            }
            request.put("c_type", 10);

            // Each optional part is added only when present: content when non-null, audio when
            // set, and images or videos only when their list has at least one entry.
            if (null != mContent)
                request.put("content", mContent);

            if (null != mAudio) {
                JSONObject audio = new JSONObject();
                audio.put("uri", mAudio.soundUrl);
                audio.put("dur", mAudio.dur);
                request.put("audio", audio);
            }

            if (null != mImageIds && mImageIds.size() > 0) {
                JSONArray images = new JSONArray();
                for (Long image : mImageIds) {
                    images.put(image);
                }
                request.put("imgs", images);
            }

            if (null != mVideos && mVideos.size() > 0) {
                JSONArray videos = new JSONArray();
                for (VideoSt videoSt : mVideos) {
                    videos.put(videoSt);
                }
                request.put("videos", videos);
            }

        } catch (JSONException e) {
            // A JSON failure is only logged; the request is still sent with the fields put before
            // it.
            e.printStackTrace();
        }

        // Kept in the inherited mSubscriber field. Each callback that reports returns early when
        // no listener is set, so results arriving after the listener is cleared are dropped.
        mSubscriber = new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                if (mPublishListener == null) return;
                mPublishListener.onPublishFailed(e);
            }

            @Override
            public void onNext(JSONObject object) {

                if (mPublishListener == null) return;

                // reviews falls back to 0 when absent. Success needs both the parsed bean and the
                // converted comment to be non-null; a missing "post" or a failed conversion falls
                // through to the generic failure below.
                JSONObject detail = object.optJSONObject("post");
                int reviews = object.optInt("reviews");

                if (detail != null) {
                    PostDataBean dataBean = GsonUtils.fromJsonObject(detail, PostDataBean.class);
                    Comment comment = PostDataBean.convertPostDataToComment(dataBean, _pid);
                    if (dataBean != null && comment != null) {
                        mPublishListener.onPublishSucceeded(comment, reviews, mPublishTag);
                        return;
                    }
                }
                mPublishListener.onPublishFailed(new ErrorMessageException("数据异常，请稍后重试"));
            }
        };

        // Results are observed on the main thread so the listener can update views directly.
        ApiClient.create(CommentService.class).publishAnswerComment(request)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mSubscriber);
    }
}

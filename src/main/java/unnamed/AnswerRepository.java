/*
 * Wraps the AnswerService calls, building each request body as a JSONObject. JSON errors are
 * turned into IllegalStateException, so the methods return Observables with no checked exception.
 */
package unnamed;

import cn.galbelor.zyspeed.api.answer.AnswerService;
import cn.galbelor.zyspeed.ui.home.answer.data.bean.CreateAnswerJson;
import cn.galbelor.zyspeed.ui.home.answer.data.bean.InvitationListBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * The question and answer requests.
 */
public class AnswerRepository {
    /**
     * Created once per repository and shared by all its requests.
     */
    private final AnswerService service = ApiClient.create(AnswerService.class);

    /** The members to invite to a question of the topic tid. */
    public Observable<InvitationListBean> getInvitations(long tid) {
        return service.invitations(body("tid", tid));
    }

    /** Invites the offered members to the question; the question's link to share. */
    public Observable<String> getShareLink(long questionId) {
        return service.invite(body("id", questionId)).map(new Func1<JSONObject, String>() {
            @Override
            public String call(JSONObject answer) {
                // optString gives "" when the answer has no "url" key, so subscribers get an empty
                // link rather than an error.
                return answer.optString("url");
            }
        });
    }

    /** A new question in the topic tid; medias are the uploaded videos' ids, or null. */
    public Observable<CreateAnswerJson> createAnswer(long tid, String title, String content,
            long[] medias, String from) {
        JSONObject body = body("tid", tid);
        try {
            body.put("title", title);
            body.put("content", content);
            body.put("from", from);
            // "videos" is always sent, as an empty array when medias is null or empty.
            JSONArray videos = new JSONArray();
            if (medias != null) {
                for (long id : medias) {
                    videos.put(id);
                }
            }
            body.put("videos", videos);
        } catch (JSONException e) {
            // The request is never sent when the body cannot be built; the exception propagates to
            // the caller.
            throw new IllegalStateException(e);
        }
        return service.create(body);
    }

    private static JSONObject body(String key, long value) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }
}

package cn.galbelor.zyspeed.api.post;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Comment endpoints of questions.
 */
public interface CommentService {

    /**
     * An answer to a question. Body: question_id, content, imgs, videos, audio, from, localid.
     * Answers {"post": the answer, "reviews": the question's answer count}.
     */
    @POST("/question/answer")
    Observable<JSONObject> publishAnswerComment(@Body JSONObject body);
}

package cn.galbelor.zyspeed.api.answer;

import cn.galbelor.zyspeed.ui.home.answer.data.bean.CreateAnswerJson;
import cn.galbelor.zyspeed.ui.home.answer.data.bean.InvitationListBean;
import cn.galbelor.zyspeed.ui.home.answer.data.bean.QuestionDetailResponse;

import org.json.JSONObject;

import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

/**
 * Question and answer endpoints.
 */
public interface AnswerService {

    /**
     * A new question. Body: tid, title, content, videos (media ids), from. Answers {"post": ...}.
     */
    @POST("/question/create")
    Observable<CreateAnswerJson> create(@Body JSONObject body);

    /**
     * The members the asker may invite to answer a question in the topic. Body: tid.
     */
    @POST("/question/invitations")
    Observable<InvitationListBean> invitations(@Body JSONObject body);

    /**
     * Invites the offered members to answer the question and answers with its link to share.
     * Body: id. Answers {"url": ...}.
     */
    @POST("/question/invite")
    Observable<JSONObject> invite(@Body JSONObject body);

    /**
     * A question with a page of its answers. Body: question_id, answer_id (optional), from.
     */
    @POST("/question/detail")
    Observable<QuestionDetailResponse> getQuestionDetailAndComment(@Body JSONObject body);
}

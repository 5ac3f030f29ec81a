/*
 * Fetches a question's detail and comments for one question id and hands the result to a single
 * listener. query builds the request from the token, the question id and the optional answer id
 * and source, calls AnswerService.getQuestionDetailAndComment, lets the response build its
 * comments for that question, and delivers it on the main thread. The sort the server reports is
 * stored and read back by isSortedByHot.
 */
package unnamed;

import android.text.TextUtils;

import cn.galbelor.zyspeed.api.answer.AnswerService;
import cn.galbelor.zyspeed.ui.home.answer.data.bean.QuestionDetailResponse;

import org.json.JSONException;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import org.json.JSONObject;

public class QuestionDetailLoader {

    public static String SORT_NEW = "new";
    public static String SORT_HOT = "hot";

    public interface Listener {
        void onLoaded(QuestionDetailResponse response);

        void onLoadError(Throwable e);
    }

    private long answerId;
    private long _ID;
    private Listener listener;
    private String _srcType = null;
    /**
     * Starts as "hot" and is replaced by the sort of each delivered response.
     */
    private String sort = SORT_HOT;

    public QuestionDetailLoader(long qid) {
        _ID = qid;
    }


    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void clearListener() {
        this.listener = null;
    }

    public void setSrcType(String src) {
        _srcType = src;
    }

    public void setAnswerId(long answerId) {
        this.answerId = answerId;
    }

    public boolean isSortedByHot() {
        // Matches any sort string that contains "hot", not only an exact match.
        return sort.contains(SORT_HOT);
    }

    public void query() {

        JSONObject params = new JSONObject();
        String token = AccountManager.getInstance().getToken();
        try {
            params.put("token", token);
            params.put("question_id", _ID);
            // answer_id is sent only for positive ids, so the default 0 leaves it out; from is
            // sent only when non-empty.
            if (answerId > 0) {
                params.put("answer_id", answerId);
            }
            if (!TextUtils.isEmpty(_srcType))
                params.put("from", _srcType);

        } catch (JSONException e) {
            // A JSON failure is only logged; the call still goes out with whatever was put.
            e.printStackTrace();
        }

        ApiClient.create(AnswerService.class).getQuestionDetailAndComment(params)
                .map(new Func1<QuestionDetailResponse, QuestionDetailResponse>() {
                    @Override
                    public QuestionDetailResponse call(QuestionDetailResponse detailResponse) {
                        // createComments runs inside map, before observeOn, so it runs on the
                        // emitting thread rather than the main thread.
                        detailResponse.createComments(_ID);
                        return detailResponse;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<QuestionDetailResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (listener == null) return;
                        listener.onLoadError(e);
                    }

                    @Override
                    public void onNext(QuestionDetailResponse response) {
                        // When the listener has been cleared the response is dropped before sort
                        // is read, so the stored sort keeps its old value.
                        if (listener == null) return;
                        sort = response.sort;
                        listener.onLoaded(response);
                    }
                });
    }
}

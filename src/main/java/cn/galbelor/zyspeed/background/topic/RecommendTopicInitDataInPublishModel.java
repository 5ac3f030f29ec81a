/*
 * One shared instance asks the server for the picker's opening data and keeps the last answer in
 * data, replacing it whole on success. Callers run query, wait for queryFinish(true, ...) and then
 * read the getters, which all read that one answer. Before the first success, or after a failure,
 * the getters return the previous answer or an empty InitData with zeros.
 */
package cn.galbelor.zyspeed.background.topic;

import cn.galbelor.zyspeed.api.topic.TopicService;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import unnamed.ApiClient;

/**
 * What the topic picker opens with: the categories, the one shown first and its first page of
 * topics, asked from the server each time the picker opens.
 */
public class RecommendTopicInitDataInPublishModel {
    private static final RecommendTopicInitDataInPublishModel instance = new RecommendTopicInitDataInPublishModel();

    public interface CallBack {
        void queryFinish(boolean success, String errorMsg);
    }

    /** The server's answer. */
    public static class InitData {
        @SerializedName("categories")
        public ArrayList<Category> categories;

        @SerializedName("cid")
        public long cid;

        @SerializedName("list")
        public ArrayList<TopicInfoBean> list;

        @SerializedName("offset")
        public long offset;

        @SerializedName("more")
        public int more;
    }

    /**
     * Starts empty, so the getters return zeros and empty lists before any answer.
     */
    private InitData data = new InitData();

    public static RecommendTopicInitDataInPublishModel getInstance() {
        return instance;
    }

    /** actionType: why the picker is open (0 to choose, 1 to choose and publish). */
    public void query(int actionType, final CallBack callBack) {
        JSONObject body = new JSONObject();
        try {
            body.put("type", actionType);
        } catch (JSONException e) {
            // With a literal key and an int value, put cannot fail, so the exception is rethrown
            // instead of passed to the callback.
            throw new IllegalStateException(e);
        }
        ApiClient.create(TopicService.class).getPublishTopicInitData(body)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<InitData>() {
                    @Override
                    public void onNext(InitData answer) {
                        // The whole answer replaces data, so lists a caller got from earlier
                        // getters are no longer the ones the getters return.
                        data = answer;
                        callBack.queryFinish(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure, data keeps the previous answer, and the callback gets the
                        // error's message, which may be null.
                        callBack.queryFinish(false, e.getMessage());
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    public long getCurrentCId() {
        return data.cid;
    }

    public long getOffset() {
        return data.offset;
    }

    public int getMore() {
        return data.more;
    }

    public ArrayList<TopicInfoBean> getTopicList() {
        // A missing list is replaced in data by an empty one, so later calls and any changes by
        // the caller share that list until the next answer.
        if (data.list == null) {
            data.list = new ArrayList<>();
        }
        return data.list;
    }

    public ArrayList<Category> getTopicCategorys() {
        if (data.categories == null) {
            data.categories = new ArrayList<>();
        }
        return data.categories;
    }
}

/*
 * getPartList answers from the map, synchronously on the caller's thread, when the topic was
 * fetched before. Otherwise it fetches on an io thread, stores the answer and replies on the main
 * thread. A failed fetch stores nothing, so the next call fetches again.
 */
package cn.galbelor.zyspeed.background.topic;

import android.app.Activity;

import cn.galbelor.zyspeed.json.topic.TopicPartListJson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import unnamed.TopicApi;

/**
 * Process-wide store of each topic's parts. A topic's parts are fetched once and then answered
 * from memory.
 */
public class TopicPartManager {

    public interface OnTopicPartManagerListener {
        void onSuccess(List<TopicPart> topicParts);

        void onFail();
    }

    private static final TopicPartManager instance = new TopicPartManager();

    /**
     * Entries are never removed, so a topic's parts stay as first fetched for the life of the
     * process.
     */
    private final HashMap<Long, ArrayList<TopicPart>> partsByTopic = new HashMap<>();

    public static TopicPartManager getInstance() {
        return instance;
    }

    /**
     * Answers on the main thread. No answer is given once the activity is finishing.
     */
    public void getPartList(final Activity activity, final long topicId, final OnTopicPartManagerListener listener) {
        // Two calls for the same topic before the first answer both miss the map and both fetch;
        // the later answer overwrites the earlier one.
        ArrayList<TopicPart> cached = partsByTopic.get(topicId);
        if (cached != null) {
            listener.onSuccess(cached);
            return;
        }
        new TopicApi().getTopicParts(topicId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<TopicPartListJson>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (!activity.isFinishing()) {
                            listener.onFail();
                        }
                    }

                    @Override
                    public void onNext(TopicPartListJson json) {
                        // A missing list is stored as empty, so the topic counts as fetched and is
                        // not asked for again.
                        ArrayList<TopicPart> parts = json.parts == null ? new ArrayList<TopicPart>() : json.parts;
                        partsByTopic.put(topicId, parts);
                        // The parts are stored even when the activity is finishing, so a later
                        // caller still gets them from memory.
                        if (!activity.isFinishing()) {
                            listener.onSuccess(parts);
                        }
                    }
                });
    }
}

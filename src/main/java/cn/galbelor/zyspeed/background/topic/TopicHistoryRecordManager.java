/*
 * getInstance keeps one manager per Type, created lazily under the class lock. The constructor
 * loads that type's list from the preferences as Gson JSON, under a key built from the type's
 * name, and insert rewrites the whole list there after each change. getTopics returns the live
 * list, so readers see inserts at once.
 */
package cn.galbelor.zyspeed.background.topic;

import android.content.SharedPreferences;

import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AccountManager;

/**
 * The topics the member chose lately, newest first (at most ten), one list per kind of choice,
 * kept in the preferences.
 */
public class TopicHistoryRecordManager {
    private static final int MAX = 10;

    public enum Type {
        /** Topics chosen for a post. */
        kSelect
    }

    private static final Map<Type, TopicHistoryRecordManager> instances = new HashMap<>();

    private final String key;
    private final CopyOnWriteArrayList<TopicInfoBean> topics = new CopyOnWriteArrayList<>();

    public static synchronized TopicHistoryRecordManager getInstance(Type type) {
        TopicHistoryRecordManager manager = instances.get(type);
        if (manager == null) {
            manager = new TopicHistoryRecordManager(type);
            instances.put(type, manager);
        }
        return manager;
    }

    private TopicHistoryRecordManager(Type type) {
        // Example: kSelect gives the key topic_history_kSelect.
        key = "topic_history_" + type.name();
        String json = AccountManager.getPreferences().getString(key, null);
        if (json != null) {
            List<TopicInfoBean> saved = new Gson().fromJson(json,
                    new TypeToken<ArrayList<TopicInfoBean>>() {}.getType());
            if (saved != null) {
                topics.addAll(saved);
            }
        }
    }

    /** Puts the topic first, dropping an older record of it and the oldest past ten. */
    public void insert(TopicInfoBean topic) {
        // Records match by topicID. The copy-on-write list iterates over a snapshot, so removing
        // inside the loop is allowed.
        for (TopicInfoBean t : topics) {
            if (t.topicID == topic.topicID) {
                topics.remove(t);
            }
        }
        topics.add(0, topic);
        // With ten kept, inserting an eleventh new topic drops the last one, which is the oldest.
        while (topics.size() > MAX) {
            topics.remove(topics.size() - 1);
        }
        SharedPreferences.Editor editor = AccountManager.getPreferences().edit();
        // Stores a plain ArrayList copy as JSON; apply updates the preferences in memory at once
        // and writes to disk in the background.
        editor.putString(key, new Gson().toJson(new ArrayList<>(topics))).apply();
    }

    public CopyOnWriteArrayList<TopicInfoBean> getTopics() {
        return topics;
    }
}

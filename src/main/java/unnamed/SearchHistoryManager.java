/*
 * Keeps two capped, newest-first lists in the account preferences as JSON, one of topics and one
 * of members, and remembers in memory the item added last to each until its own clear call. Each
 * add loads the whole list, drops entries with the same id, puts the new one first and saves, so
 * after an add that id appears once. Separately it passes the search keyword on to registered
 * listeners: a new listener gets the current keyword from SearchController on the main thread, and
 * later keywords arrive through dispatchKeyword.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.networking.data.MemberInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The search history: the topics and members opened from search results, newest first, kept in
 * the app's preferences. The one opened last also waits as "pending" until the tab showing the
 * history takes it. The topic tab listens here for the search keyword (see SearchController).
 */
public class SearchHistoryManager {
    private static final String TOPICS_KEY = "search_history_topics";
    private static final String MEMBERS_KEY = "search_history_members";
    /**
     * Applied in save, not in add: the list may reach 21 in memory and is cut back as it is
     * written.
     */
    private static final int MAX_SIZE = 20;

    private static final SearchHistoryManager instance = new SearchHistoryManager();

    /**
     * Posts to the main looper, so the first keyword a listener hears comes on the main thread
     * whatever thread registers it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Listener> listeners = new ArrayList<>();
    /**
     * Held only in memory and never written to preferences, so it is lost with the process.
     */
    private TopicInfoBean pendingTopic;
    private MemberInfo pendingMember;

    public interface Listener {
        void setKeyword(String keyword);
    }

    public static SearchHistoryManager getInstance() {
        return instance;
    }

    /**
     * Like SearchController.addKeywordListener: the listener hears the current keyword on the
     * main thread's next turn.
     */
    public void register(final Listener listener) {
        // A listener already in the list is neither added again nor sent a second first keyword.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again when the post runs, so a listener unregistered in between hears
                // nothing.
                if (listeners.contains(listener)) {
                    listener.setKeyword(SearchController.getInstance().getKeyword());
                }
            }
        });
    }

    public void unregister(Listener listener) {
        listeners.remove(listener);
    }

    void unregisterAll() {
        listeners.clear();
    }

    void dispatchKeyword(String keyword) {
        // Iterates a copy, so a listener may register or unregister from inside setKeyword without
        // disturbing the loop.
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.setKeyword(keyword);
        }
    }

    public void addTopic(TopicInfoBean topic) {
        List<TopicInfoBean> topics = getTopicHistory();
        Iterator<TopicInfoBean> iterator = topics.iterator();
        while (iterator.hasNext()) {
            // Removes every entry with that id, not just the first. Example: a full history of 20
            // with the topic at index 7 drops to 19, then gets it back at index 0.
            if (iterator.next().topicID == topic.topicID) {
                iterator.remove();
            }
        }
        topics.add(0, topic);
        save(TOPICS_KEY, topics);
        pendingTopic = topic;
    }

    public List<TopicInfoBean> getTopicHistory() {
        return load(TOPICS_KEY, TopicInfoBean.class);
    }

    public TopicInfoBean getPendingTopic() {
        return pendingTopic;
    }

    public void clearPending() {
        pendingTopic = null;
    }

    /**
     * Forgets the topic history.
     */
    public void clearAll() {
        AccountManager.getPreferences().edit().remove(TOPICS_KEY).apply();
        pendingTopic = null;
    }

    public void addMember(MemberInfo member) {
        List<MemberInfo> members = getMemberHistory();
        Iterator<MemberInfo> iterator = members.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().id == member.id) {
                iterator.remove();
            }
        }
        members.add(0, member);
        save(MEMBERS_KEY, members);
        pendingMember = member;
    }

    public List<MemberInfo> getMemberHistory() {
        return load(MEMBERS_KEY, MemberInfo.class);
    }

    public MemberInfo getPendingMember() {
        return pendingMember;
    }

    public void clearPendingMember() {
        pendingMember = null;
    }

    public void clearMembers() {
        AccountManager.getPreferences().edit().remove(MEMBERS_KEY).apply();
        pendingMember = null;
    }

    private static <T> void save(String key, List<T> items) {
        // Example: 21 items keep indices 0 to 19, so the oldest, last one is dropped.
        List<T> kept = items.size() > MAX_SIZE ? items.subList(0, MAX_SIZE) : items;
        AccountManager.getPreferences().edit().putString(key, GsonUtils.toJson(kept)).apply();
    }

    private static <T> List<T> load(String key, Class<T> type) {
        String text = AccountManager.getPreferences().getString(key, null);
        // A missing or empty stored value gives a new empty list.
        return TextUtils.isEmpty(text) ? new ArrayList<T>() : GsonUtils.fromJsonList(text, type);
    }
}

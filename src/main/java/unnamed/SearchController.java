/*
 * Process-wide singleton holding the search keyword, its listeners and the cached hot searches.
 * onSearchTextChanged fans each change out to the listeners and then to SearchHistoryManager,
 * while the member-history calls simply delegate to SearchHistoryManager. State is not
 * synchronized and joining listeners are notified on the main thread, so calls belong there.
 * onDestroy resets everything for the next screen.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import cn.galbelor.zyspeed.networking.data.MemberInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The search screen's keyword: every change of the search box comes here and goes on to the tabs
 * that listen (the user and post tabs as KeywordListeners, the topic tab through
 * SearchHistoryManager). It also keeps the hot searches the topic tab last loaded.
 */
public class SearchController {
    private static final SearchController instance = new SearchController();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<KeywordListener> listeners = new ArrayList<>();
    /**
     * Starts empty and returns to empty in onDestroy, so a listener gets null only if a caller
     * passes it.
     */
    private String keyword = "";
    private List<TagCount> hotSearches = Collections.emptyList();

    public interface KeywordListener {
        void onKeywordChanged(String keyword);
    }

    public static SearchController getInstance() {
        return instance;
    }

    public String getKeyword() {
        return keyword;
    }

    public void onSearchTextChanged(String keyword) {
        this.keyword = keyword;
        // Iterates over a copy so a listener may add or remove listeners while being notified.
        for (KeywordListener listener : new ArrayList<>(listeners)) {
            listener.onKeywordChanged(keyword);
        }
        // The history manager hears the keyword after the listeners, within the same call.
        SearchHistoryManager.getInstance().dispatchKeyword(keyword);
    }

    /**
     * A listener that joins hears the current keyword on the main thread's next turn: a tab
     * joins when it is shown, which may be before its views are made, and gets the keyword
     * typed while it was hidden once they are.
     */
    public void addKeywordListener(final KeywordListener listener) {
        // Adding a listener twice is ignored, so it is notified once per change.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Checked again on the main thread so a listener removed before the post runs is
                // not called; it receives the keyword current at that moment, not the one at join
                // time.
                if (listeners.contains(listener)) {
                    listener.onKeywordChanged(keyword);
                }
            }
        });
    }

    public void removeKeywordListener(KeywordListener listener) {
        listeners.remove(listener);
    }

    public MemberInfo getPendingMember() {
        return SearchHistoryManager.getInstance().getPendingMember();
    }

    public void clearPendingMember() {
        SearchHistoryManager.getInstance().clearPendingMember();
    }

    public void clearMemberHistory() {
        SearchHistoryManager.getInstance().clearMembers();
    }

    public List<TagCount> getHotSearches() {
        return hotSearches;
    }

    public void setHotSearches(List<TagCount> hotSearches) {
        // Stored as given, with no copy, and getHotSearches returns that same list.
        this.hotSearches = hotSearches;
    }

    /**
     * The search screen is gone: the next one starts with an empty keyword and no listeners.
     */
    public void onDestroy() {
        listeners.clear();
        keyword = "";
        hotSearches = Collections.emptyList();
        // Also clears the registrations SearchHistoryManager holds, to match the emptied listener
        // list.
        SearchHistoryManager.getInstance().unregisterAll();
    }
}

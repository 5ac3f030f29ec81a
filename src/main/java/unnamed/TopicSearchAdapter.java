/*
 * Single adapter for the topic search screen that mixes four row kinds in one LinkedList of
 * TopicInfoBean. getItemViewType picks the row kind from sentinel topic ids and the localHistory
 * flag and returns a layout id; createHolder maps that id back to a holder class. Every holder is
 * bound through BaseViewHolder2.bind. setData replaces the list, appendData adds rows at the end,
 * and addToHistory inserts a history row at index 1 or moves it there.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TopicSearchAdapter extends RecyclerView.Adapter {
    private LinkedList<TopicInfoBean> topics
            = new LinkedList<>();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Unchecked cast: every holder this adapter creates is a BaseViewHolder2.
        bindViewHolder((BaseViewHolder2<TopicInfoBean>) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public BaseViewHolder2<TopicInfoBean> createHolder(ViewGroup parent, int viewType) {
        // View types are layout ids, so each branch matches one value from getItemViewType; any
        // other type falls through to a plain topic row.
        if (viewType == R.layout.topic_search_no_key) {
            return new HotSearchHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.topic_search_no_key, parent, false));
        } else if (viewType == R.layout.view_item_search_clear_history) {
            return new ClearHistoryHolder<>(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_search_clear_history, parent, false));
        } else if (viewType == R.layout.view_item_search_topic_history) {
            return new TopicHistoryHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_search_topic_history, parent, false));
        }
        return new TopicHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_item_search_topic, parent, false));
    }

    @Override
    public int getItemViewType(int position) {

        TopicInfoBean topic = getTopic(position);
        // Long.MAX_VALUE marks the header row and Long.MIN_VALUE the clear-history row; the
        // sentinel ids are checked before localHistory.
        if (topic.topicID == Long.MAX_VALUE) {
            return R.layout.topic_search_no_key;
        }
        if (topic.topicID == Long.MIN_VALUE) {
            return R.layout.view_item_search_clear_history;
        }

        // Only a localHistory of exactly 1 makes a history row.
        if (topic.localHistory == 1) {
            return R.layout.view_item_search_topic_history;
        }

        return R.layout.view_item_search_topic;
    }

    public void bindViewHolder(BaseViewHolder2<TopicInfoBean> holder, int position) {
        holder.bind(getTopic(position));
    }

    public TopicInfoBean getTopic(int position) {
        return topics.get(position);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    public void setData(List<TopicInfoBean> datas) {
        topics.clear();
        topics.addAll(datas);
        notifyDataSetChanged();
    }

    public void appendData(List<TopicInfoBean> datas) {
        // The old size is taken before adding, so the notification starts at the first new row;
        // e.g. 10 rows plus 5 new ones report 5 inserted from index 10.
        int firstInsert = topics.size();
        int insertCount = datas.size();
        topics.addAll(datas);
        notifyItemRangeInserted(firstInsert, insertCount);
    }

    public void addToHistory(TopicInfoBean topicInfoBean) {
        if (topicInfoBean == null) {
            return;
        }

        // A bean not yet marked as history is copied through a Gson round trip before it is
        // flagged, so the search-result bean keeps its own localHistory value.
        if (topicInfoBean.localHistory != 1) {
            topicInfoBean = GsonUtils.fromJson(GsonUtils.toJson(topicInfoBean), TopicInfoBean.class);
            topicInfoBean.localHistory = 1;
        }

        // On an empty list the row goes to index 0, since index 1 would be out of range.
        if (topics.isEmpty()) {
            topics.add(topicInfoBean);
            notifyDataSetChanged();
            return;
        }

        // A row with the same topicID moves up to index 1 instead of being added a second time.
        for (int i = 0; i < topics.size(); i++) {
            TopicInfoBean bean = topics.get(i);
            if (bean.topicID == topicInfoBean.topicID) {
                moveItem(i, 1);
                return;
            }
        }

        // Inserting at 1 keeps whatever row sits at index 0 ahead of the new history entry.
        topics.add(1, topicInfoBean);
        notifyItemInserted(1);
    }

    /**
     * Moves a row by swapping neighbours one step at a time; e.g. oldPos 4 to newPos 1 swaps 4-3,
     * 3-2 and then 2-1, which shifts rows 1 to 3 down by one. A single notifyItemMoved then
     * reports the move.
     */
    public void moveItem(int oldPos, int newPos) {
        if (oldPos < newPos) {
            for (int i = oldPos; i < newPos; i++) {
                Collections.swap(topics, i, i + 1);
            }
        } else {
            for (int i = oldPos; i > newPos; i--) {
                Collections.swap(topics, i, i - 1);
            }
        }
        notifyItemMoved(oldPos, newPos);
    }
}

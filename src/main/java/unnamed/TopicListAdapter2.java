/*
 * Shows TopicInfoBean items with the item_topic_profile layout and opens a topic's detail screen
 * when its row is tapped. setTopics copies the given list into the adapter's own list and redraws.
 * setFrom sets the source label passed to the detail screen, which is read at tap time.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.member.tpoiclist.TopicItemViewHolder;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class TopicListAdapter2 extends RecyclerView.Adapter {

    private ArrayList<TopicInfoBean> topics = new ArrayList<>();
    private String from;

    public TopicListAdapter2() {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopicViewHolder(parent, viewType);
    }

    public TopicItemViewHolder createTopicViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same holder type and layout.
        return new TopicItemViewHolder(parent, R.layout.item_topic_profile);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTopic((TopicItemViewHolder) holder, position);
    }

    public void bindTopic(final TopicItemViewHolder holder, int position) {
        final TopicInfoBean topic = getTopic(position);
        final Context context = holder.itemView.getContext();

        holder.bind(topic);
        // The listener captures the topic at bind time. When a holder is rebound for another
        // position, its listener is replaced with one for the new topic.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or empty from falls back to "other". Because from is read on each tap,
                // setFrom also affects rows already shown. The -1 is passed through as is.
                TopicDetailActivity.open(context, topic, TextUtils.isEmpty(from) ? "other" : from, -1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    private TopicInfoBean getTopic(int position) {
        return topics.get(position);
    }

    public void setTopics(List<TopicInfoBean> topics) {
        // Copying into the owned list keeps later changes to the caller's list from affecting the
        // adapter. A null argument throws from addAll.
        this.topics.clear();
        this.topics.addAll(topics);
        notifyDataSetChanged();
    }

    public void setFrom(String from) {
        this.from = from;
    }
}

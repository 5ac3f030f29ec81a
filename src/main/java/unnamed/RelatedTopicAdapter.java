/*
 * Backs a RecyclerView of related topics whose row 0 is always a caption row (view type 1)
 * followed by one chip per topic (view type 2). The constructor and clearTopics both seed the list
 * with that caption item, so the label is present even before any topics load. addTopics appends
 * chips and notifies only the inserted range, while clearTopics drops every chip and reports only
 * rows from 1 onward as removed. Tapping a chip opens the topic detail screen with the from label
 * given at construction.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 相关话题adapter
 */

public class RelatedTopicAdapter extends RecyclerView.Adapter {

    /**
     * Row models; index 0 is the caption item and every later entry is a TopicItem.
     */
    private List<RelatedItem> items;

    /**
     * Source label forwarded to TopicDetailActivity.open on every chip tap.
     */
    private String from;

    public RelatedTopicAdapter(String from) {
        this.from = from;
        items = new ArrayList<>(10);
        // Seeds the caption row so getItemCount is 1 before any topics arrive.
        items.add(new RelatedItem() {
            @Override
            public int getItemViewType() {
                return 1;
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        // The row model decides the view type: 1 for the caption, 2 for a TopicItem.
        return items.get(position).getItemViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both views are built in code rather than inflated; type 1 is a left-padded caption text,
        // type 2 a centred, padded chip with its own background.
        switch (viewType) {
            case 1: {
                TextView textView = new TextView(parent.getContext());
                textView.setTextSize(12);
                textView.setPadding(DensityUtil.dpToPx(14), DensityUtil.dpToPx(3), 0, DensityUtil.dpToPx(3));
                textView.setTextColor(ResourceHelper.getInstance().getColor(R.color.CW));

                return new RecyclerView.ViewHolder(textView) {
                };
            }

            case 2: {
                TextView textView = new TextView(parent.getContext());
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(DensityUtil.dpToPx(9), DensityUtil.dpToPx(4), DensityUtil.dpToPx(9), DensityUtil.dpToPx(4));
                textView.setTextSize(13);
                textView.setTextColor(ResourceHelper.getInstance().getColor(R.color.CW));
                textView.setBackgroundResource(R.drawable.bg_relatedtopic_folded_item);

                return new RecyclerView.ViewHolder(textView) {
                };
            }
        }

        // Reached only for a view type other than 1 or 2, which the row models added in this class
        // never return.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case 1: {
                if (holder.itemView instanceof TextView) {
                    ((TextView) holder.itemView).setText("相关话题：");
                }
                break;
            }
            case 2: {
                if (holder.itemView instanceof TextView) {
                    // The cast holds because view type 2 is produced only by TopicItem rows.
                    final TopicInfoBean topic = ((TopicItem) items.get(position)).topic;
                    final TextView topicView = (TextView) holder.itemView;
                    topicView.setText("#" + topic.topicName);
                    // A fresh listener is set on each bind, so a recycled chip opens the topic it
                    // currently shows.
                    topicView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            TopicDetailActivity.open(topicView.getContext(), topic.topicID, from);
                        }
                    });
                }
                break;
            }
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void addTopics(List<TopicInfoBean> topics) {
        // Old size marks where the appended rows start; e.g. 1 existing row plus 3 non-null topics
        // gives notifyItemRangeInserted(1, 3).
        int count = items.size();

        for (TopicInfoBean topic : topics) {
            // Null entries are skipped, so the inserted count can be lower than topics.size(); a
            // null list itself throws from the loop.
            if (topic != null) {
                items.add(new TopicItem(topic));
            }
        }

        notifyItemRangeInserted(count, items.size() - count);
    }

    /**
     * Returns to the caption-only state; the caption object is replaced but not reported as
     * changed, only the old topic rows are.
     */
    public void clearTopics() {
        int count = items.size();
        items.clear();

        items.add(new RelatedItem() {
            @Override
            public int getItemViewType() {
                return 1;
            }
        });

        // With count 4 (caption plus 3 topics) rows 1 to 3 are reported removed; with only the
        // caption present nothing is notified.
        if (count > 1) {
            notifyItemRangeRemoved(1, count - 1);
        }
    }

    /**
     * Row model contract; the returned value drives both view creation and binding.
     */
    interface RelatedItem {
        int getItemViewType();
    }

    /**
     * Row model for one topic chip, holding the bean that is shown and opened on tap.
     */
    class TopicItem implements RelatedItem {

        TopicInfoBean topic;

        public TopicItem(TopicInfoBean topic) {
            this.topic = topic;
        }

        @Override
        public int getItemViewType() {
            return 2;
        }
    }
}

/*
 * Adapts a list of FeedItem to rows whose view type is itself a layout resource id.
 * onCreateViewHolder picks a holder class for four layouts and otherwise inflates the id straight
 * into a plain holder. onBindViewHolder fills each holder by its class or, for plain holders, by
 * the item's viewType. setItems, insert and delete change the owned list and send the matching
 * notify call. getItems hands out the live list, so edits made through it need their own notify.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.home.zuiyou.topic.holder.TopicAttentionItemHolder;
import cn.galbelor.zyspeed.ui.home.zuiyou.topic.holder.TopicAttentionItemHolderV2;
import cn.galbelor.zyspeed.ui.home.zuiyou.topic.holder.TopicFeedHeaderHolder;
import cn.galbelor.zyspeed.ui.post.holder.PostViewHolder;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.topic.topicsquare.TopicSquareActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The followed-topics feed: each item's viewType is the layout of its row (header, followed
 * topics one by one or grouped, recommended topics, footer, posts).
 */
public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Activity activity;
    private final String source;
    /**
     * Final and never replaced. setItems copies into it, so a caller's list can change later
     * without affecting the rows.
     */
    private final ArrayList<FeedItem> items = new ArrayList<>();

    public FeedAdapter(Activity activity, String source) {
        this.activity = activity;
        this.source = source;
    }

    public ArrayList<FeedItem> getItems() {
        return items;
    }

    public void setItems(List<FeedItem> newItems) {
        // Clears, then copies. A null list gives an empty feed, and notifyDataSetChanged redraws
        // every row because no diff is computed.
        items.clear();
        if (newItems != null) {
            items.addAll(newItems);
        }
        notifyDataSetChanged();
    }

    public void insert(int position, FeedItem item) {
        // position must be in 0..size, or ArrayList throws IndexOutOfBoundsException before the
        // notify.
        items.add(position, item);
        notifyItemInserted(position);
    }

    public void delete(int position) {
        // position must be an existing row, in 0..size-1.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the layout id lets onCreateViewHolder inflate it directly, so a simple new row
        // type needs only its layout.
        return items.get(position).viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == R.layout.item_topic_feed_header) {
            return new TopicFeedHeaderHolder(this, parent, viewType);
        } else if (viewType == R.layout.view_item_topic_item_attention) {
            return new TopicAttentionItemHolder(parent);
        } else if (viewType == R.layout.view_item_topic_item_attention_v2) {
            return new TopicAttentionItemHolderV2(parent);
        } else if (viewType == R.layout.item_topic_feed_post) {
            return new PostViewHolder(activity, parent, source, viewType);
        }
        // Any other viewType, such as item_topic_feed_rec or item_topic_attention_footer, is
        // inflated as given. A viewType that is not a layout id makes inflate throw.
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass is needed.
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holder classes are tested before viewType, so the four dedicated layouts never reach the
        // plain-holder branches below.
        FeedItem item = items.get(position);
        if (holder instanceof TopicFeedHeaderHolder) {
            ((TopicFeedHeaderHolder) holder).bind(new TopicDataSummary(item.status, item.hasTopics, item.members), position);
        } else if (holder instanceof TopicAttentionItemHolder) {
            ((TopicAttentionItemHolder) holder).bind(item.topic);
            // The click listener is set on every bind, because a recycled view would otherwise
            // keep the click of the topic it showed before.
            openTopicOnClick(holder.itemView, item.topic);
        } else if (holder instanceof TopicAttentionItemHolderV2) {
            ((TopicAttentionItemHolderV2) holder).bind(item.topics);
        } else if (holder instanceof PostViewHolder) {
            ((PostViewHolder) holder).bind(item.post);
        } else if (item.viewType == R.layout.item_topic_feed_rec) {
            // Recommended rows read the single topic field of the item.
            TopicInfoBean topic = item.topic;
            ((TextView) holder.itemView.findViewById(R.id.topic_title_tv)).setText(TextFormat.sanitize(topic.topicName));
            openTopicOnClick(holder.itemView, topic);
        } else if (item.viewType == R.layout.item_topic_attention_footer) {
            // All the followed topics: the square at its followed category, as the header opens it.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicSquareActivity.open(activity, 1001L, "index-topic");
                }
            });
        }
    }

    /** A followed or recommended topic opens its page, as the square's rows do. */
    private void openTopicOnClick(View view, final TopicInfoBean topic) {
        // The topic is captured as final for the listener. The source passed on is the one given
        // to the adapter.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TopicDetailActivity.open(activity, topic, source, -1);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

/*
 * Feed row that shows the followed topics as one horizontal strip, with a closable tip above it.
 * The constructor gives the inner RecyclerView a horizontal layout and this holder's own
 * TopicsAdapter, and it wires the close button. bind() copies the topic list into that adapter and
 * redraws the strip. The tip's closed state is stored in the account preferences under
 * "topic_feed_tips_closed", so closing it once keeps it hidden in every later bind.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.topic.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.ImageUrls;
import unnamed.TextFormat;

/**
 * The followed topics in one row that scrolls sideways, above their posts, with a tip that
 * stays closed once closed.
 */
public class TopicAttentionItemHolderV2 extends RecyclerView.ViewHolder {
    RecyclerView mRecyclerView;
    View mTipsClose;
    View mLayoutTips;
    View mViewDividerLine;

    /**
     * There is one adapter per holder. bind() replaces its contents instead of creating a new
     * adapter, so the RecyclerView keeps the setup done in the constructor.
     */
    private final TopicsAdapter topicsAdapter = new TopicsAdapter();

    public TopicAttentionItemHolderV2(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_topic_item_attention_v2, parent, false));
        ButterKnife.bind(this, itemView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(parent.getContext(), LinearLayoutManager.HORIZONTAL, false));
        mRecyclerView.setAdapter(topicsAdapter);
        mTipsClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // apply() writes the flag in the background, so the tip is also hidden right away
                // rather than waiting for the next bind.
                AccountManager.getPreferences().edit().putBoolean("topic_feed_tips_closed", true).apply();
                mLayoutTips.setVisibility(View.GONE);
            }
        });
    }

    public void bind(List<TopicInfoBean> topics) {
        // The flag is read on every bind because another row may have set it since this holder was
        // last bound.
        boolean tipsClosed = AccountManager.getPreferences().getBoolean("topic_feed_tips_closed", false);
        mLayoutTips.setVisibility(tipsClosed ? View.GONE : View.VISIBLE);
        // The adapter's own list is cleared and refilled, not swapped, so a null topics leaves an
        // empty strip. notifyDataSetChanged then redraws every cell, since no finer-grained change
        // is tracked.
        topicsAdapter.topics.clear();
        if (topics != null) {
            topicsAdapter.topics.addAll(topics);
        }
        topicsAdapter.notifyDataSetChanged();
    }

    private static class TopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The adapter owns this list and only the outer holder's bind() changes it; each cell
         * reads it by position.
         */
        final List<TopicInfoBean> topics = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // A bare anonymous ViewHolder is enough here because onBindViewHolder looks up the
            // cell's views by id on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_item_topic_cell, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The topic is final so the click listener captures this binding's topic. A recycled
            // cell gets a new listener with its new topic.
            final TopicInfoBean topic = topics.get(position);
            ((WebImageView) holder.itemView.findViewById(R.id.topic_cover_pv)).setWebImage(ImageUrls.topicCover(topic._topicCoverID));
            ((TextView) holder.itemView.findViewById(R.id.topic_title_tv)).setText(TextFormat.sanitize(topic.topicName));
            // A cell opens its topic, as the feed's other topic rows do.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TopicDetailActivity.open(v.getContext(), topic, "index-topic", -1);
                }
            });
        }

        @Override
        public int getItemCount() {
            return topics.size();
        }
    }
}

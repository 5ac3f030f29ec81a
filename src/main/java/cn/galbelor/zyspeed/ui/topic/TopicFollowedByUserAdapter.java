/*
 * Adapts PowerAdapter to list the topics a user follows, each shown as a TopicCardView.
 * onCreateDefViewHolder wraps a new card in a FollowedUserHolder, convert casts every item to
 * TopicInfoBean, and bindItem passes it on to the card. When loading more ends and there is no
 * data, the adapter shows its empty view.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.widget.recyclerview.PowerAdapter;

import com.chad.library.adapter.base.BaseViewHolder;

import unnamed.TopicCardView;

public class TopicFollowedByUserAdapter extends PowerAdapter {

    public TopicFollowedByUserAdapter(Context context, String emptyLabel) {
        super(context);
    }

    @Override
    public void loadMoreEnd(boolean enable) {
        // The parent runs first, so the empty check happens after the base class has done its own
        // load-more handling.
        super.loadMoreEnd(enable);
        // The parent check keeps showEmptyView from running again when the empty view is already
        // attached, for example when loadMoreEnd is called a second time.
        if (getData().isEmpty() && emptyView.getView().getParent() == null) {
            showEmptyView(R.drawable.ic_post_empty, "空空如也~");
        }
    }

    protected void bindItem(BaseViewHolder helper, TopicInfoBean item) {
        // Holders built by onCreateDefViewHolder are FollowedUserHolder; a holder of any other
        // type is left unbound.
        if (helper instanceof FollowedUserHolder) {
            ((FollowedUserHolder) helper).setData(item);
        }
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int i) {
        TopicCardView view = new TopicCardView(mContext);
        return new FollowedUserHolder(view);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object obj) {
        bindItem(baseViewHolder, (TopicInfoBean) obj);
    }

    class FollowedUserHolder extends BaseViewHolder {

        public FollowedUserHolder(TopicCardView itemView) {
            super(itemView.getView());
            card = itemView;
        }

        TopicCardView card;

        public void setData(TopicInfoBean data) {
            // The second argument is false for every card in this list.
            card.setTopic(data, false);
        }
    }

    @Override
    public boolean isLoadMoreEnabled() {
        // Returns true, so load-more stays on for this list and its end is signalled through
        // loadMoreEnd.
        return true;
    }
}

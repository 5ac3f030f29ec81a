/*
 * Adapts PowerAdapter to show topics as TopicListItemView rows. A view mode chosen at construction
 * is passed to every row view created in onCreateDefViewHolder. convert casts each item to
 * TopicInfoBean, and the holder sets fixed show flags before handing over the data.
 */
package cn.galbelor.zyspeed.ui.topic;

import android.content.Context;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.widget.recyclerview.PowerAdapter;

import com.chad.library.adapter.base.BaseViewHolder;

import unnamed.TopicListItemView;

public class TopicListAdapter extends PowerAdapter {

    protected void bindItem(BaseViewHolder helper, TopicInfoBean item) {
        if (helper instanceof TopicItemHolder) {
            ((TopicItemHolder) helper).setData(item);
        }
    }

    /**
     * Stays 0 with the one-argument constructor; it is read only when a row view is created.
     */
    private int viewMode = 0;

    public TopicListAdapter(Context context) {
        super(context);
    }

    public TopicListAdapter(Context context, int viewMode) {
        super(context);
        this.viewMode = viewMode;
    }

    @Override
    public BaseViewHolder onCreateDefViewHolder(ViewGroup viewGroup, int i) {
        TopicListItemView view = new TopicListItemView(mContext, viewMode);
        return new TopicItemHolder(view);
    }

    @Override
    public void convert(BaseViewHolder baseViewHolder, Object obj) {
        bindItem(baseViewHolder, (TopicInfoBean) obj);
    }

    class TopicItemHolder extends BaseViewHolder {

        public TopicItemHolder(TopicListItemView itemView) {
            super(itemView.getView());
            topicView = itemView;
        }

        TopicListItemView topicView;

        public void setData(TopicInfoBean data) {
            // The flags are set on every bind before setData, so a recycled view gets the same
            // flags as a fresh one whatever item it showed before.
            topicView.setShowFlags(false, true, false);
            topicView.setData(data);
        }
    }
}

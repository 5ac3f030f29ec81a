/*
 * Connects a TopicAttentionItemHolderV2's four view fields to the child views of a bound item
 * view, and nulls them again in unbind. The constructor does every lookup in one pass, and unbind
 * may run only once after it.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.topic.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;

import butterknife.internal.Utils;

public class TopicAttentionItemHolderV2_ViewBinding implements Unbinder {
    private TopicAttentionItemHolderV2 target;

    public TopicAttentionItemHolderV2_ViewBinding(TopicAttentionItemHolderV2 target, View source) {
        this.target = target;

        // A required lookup throws when the id is missing from source. The layout and the holder's
        // fields must therefore stay in step.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);
        target.mTipsClose = Utils.findRequiredView(source, R.id.fl_tips_close, "field 'mTipsClose'");
        target.mLayoutTips = Utils.findRequiredView(source, R.id.ll_tips, "field 'mLayoutTips'");
        target.mViewDividerLine = Utils.findRequiredView(source, R.id.view_divide_line, "field 'mViewDividerLine'");
    }

    @Override
    public void unbind() {
        TopicAttentionItemHolderV2 target = this.target;
        // A second unbind throws instead of clearing fields on a target that was already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;
        target.mTipsClose = null;
        target.mLayoutTips = null;
        target.mViewDividerLine = null;
    }
}

/*
 * Fills the seven view fields of a TopicAttentionItemHolder from its item view, and unbind
 * releases them. Each lookup names its field, so a missing or mistyped view reports which field
 * could not be bound.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.topic.holder;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import butterknife.internal.Utils;

public class TopicAttentionItemHolder_ViewBinding implements Unbinder {
    private TopicAttentionItemHolder target;

    public TopicAttentionItemHolder_ViewBinding(TopicAttentionItemHolder target, View source) {
        this.target = target;

        // The typed lookups also cast the view. A view that has the right id but a different class
        // fails here, not later inside the holder.
        target.cover = Utils.findRequiredViewAsType(source, R.id.topic_cover_pv, "field 'cover'", WebImageView.class);
        target.subscript = Utils.findRequiredViewAsType(source, R.id.subscript, "field 'subscript'", ImageView.class);
        target.count = Utils.findRequiredViewAsType(source, R.id.count, "field 'count'", AppCompatTextView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.topic_title_tv, "field 'title'", AppCompatTextView.class);
        target.newestPost = Utils.findRequiredViewAsType(source, R.id.tvTopicIntroduce, "field 'newestPost'", AppCompatTextView.class);
        // These two flags are looked up as plain Views, so the holder only needs View-typed fields
        // for them.
        target.ivAnmsFlag = Utils.findRequiredView(source, R.id.ivAnmsFlag, "field 'ivAnmsFlag'");
        target.ivUpFlag = Utils.findRequiredView(source, R.id.ivUpFlag, "field 'ivUpFlag'");
    }

    @Override
    public void unbind() {
        TopicAttentionItemHolder target = this.target;
        // Throws on a repeated unbind, so a holder is released exactly once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // The binding drops its own reference before it clears the holder's fields, so the binding
        // never keeps the holder alive.
        this.target = null;

        target.cover = null;
        target.subscript = null;
        target.count = null;
        target.title = null;
        target.newestPost = null;
        target.ivAnmsFlag = null;
        target.ivUpFlag = null;
    }
}

/*
 * Connects the seven view fields of a TopicFeedHeaderHolder to its header layout, and clears them
 * in unbind. The avatars and text views are looked up with their types. subscribe_topic and topic
 * are plain Views, because the holder only attaches click listeners to them.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.topic.holder;

import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import butterknife.internal.Utils;

public class TopicFeedHeaderHolder_ViewBinding implements Unbinder {
    private TopicFeedHeaderHolder target;

    public TopicFeedHeaderHolder_ViewBinding(TopicFeedHeaderHolder target, View source) {
        this.target = target;

        // Each lookup throws, naming the field, if the id is missing from source or the view has
        // another class.
        target.avatar1 = Utils.findRequiredViewAsType(source, R.id.avatar1, "field 'avatar1'", WebImageView.class);
        target.avatar2 = Utils.findRequiredViewAsType(source, R.id.avatar2, "field 'avatar2'", WebImageView.class);
        target.avatar3 = Utils.findRequiredViewAsType(source, R.id.avatar3, "field 'avatar3'", WebImageView.class);
        target.feed = Utils.findRequiredViewAsType(source, R.id.feed, "field 'feed'", AppCompatTextView.class);
        // These lookups run before the holder's constructor body, which puts a listener on
        // subscribe_topic right after super returns.
        target.subscribe_topic = Utils.findRequiredView(source, R.id.subscribe_topic, "field 'subscribe_topic'");
        target.topic = Utils.findRequiredView(source, R.id.topic, "field 'topic'");
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", AppCompatTextView.class);
    }

    @Override
    public void unbind() {
        TopicFeedHeaderHolder target = this.target;
        // Only one unbind is allowed per binding.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing the fields lets the holder release its views after unbind.
        target.avatar1 = null;
        target.avatar2 = null;
        target.avatar3 = null;
        target.feed = null;
        target.subscribe_topic = null;
        target.topic = null;
        target.title = null;
    }
}

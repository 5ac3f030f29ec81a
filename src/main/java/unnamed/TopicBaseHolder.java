/*
 * Base of the followed-topics feed rows. It inflates the given layout into the parent without
 * attaching it and binds the annotated views. Filling them is left to bind.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * A row of the followed-topics feed made from its layout, with its views bound.
 */
public abstract class TopicBaseHolder extends RecyclerView.ViewHolder {
    protected final FeedAdapter adapter;

    public TopicBaseHolder(FeedAdapter adapter, ViewGroup parent, int layoutId) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        this.adapter = adapter;
        // Binding runs after super has set itemView, so the annotated fields are filled before any
        // bind call.
        ButterKnife.bind(this, itemView);
    }

    public abstract void bind(TopicDataSummary topicDataSummary, int position);
}

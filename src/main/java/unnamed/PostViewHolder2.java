/*
 * Base class for feed rows. The feed sets source and the shared states map after construction, so
 * both are null until then. onRecycled is an empty hook that subclasses may override.
 */
package unnamed;

import android.view.View;

import java.util.HashMap;

/**
 * A row of a post feed: binds one item, knows which feed (source) it is in, and shares the
 * feed's per-item states.
 */
public abstract class PostViewHolder2 extends BaseViewHolder2<PostVisitable> {
    protected String source;
    /**
     * Stored by reference, so changes a row makes to it are seen by the feed and by the other rows
     * holding the same map.
     */
    protected HashMap<Long, Boolean> states;

    public PostViewHolder2(View itemView) {
        super(itemView);
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStates(HashMap<Long, Boolean> states) {
        this.states = states;
    }

    public void onRecycled() {
    }

    /** The row's view. */
    public View getView() {
        return itemView;
    }
}

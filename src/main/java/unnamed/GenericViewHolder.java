package unnamed;

import android.support.v7.widget.RecyclerView;

/**
 * T names the bound item type. No item view is passed up.
 */
public abstract class GenericViewHolder<T> extends RecyclerView.ViewHolder{

    protected GenericViewHolder() {
        super(null);
    }

}

package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * T names the bound item type.
 */
public abstract class GenericViewHolder<T> extends RecyclerView.ViewHolder{

    protected GenericViewHolder(View itemView) {
        super(itemView);
    }

}

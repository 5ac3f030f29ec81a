/*
 * Base row holder for RecyclerView lists; subclasses fill their views from one bound item in bind.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class BaseViewHolder2<T> extends RecyclerView.ViewHolder {
    public BaseViewHolder2(View itemView) {
        super(itemView);
    }

    public abstract void bind(T t);
}

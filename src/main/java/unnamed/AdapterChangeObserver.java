/*
 * Forwards every RecyclerView adapter notification (full change, ranged change, insert, remove or
 * move) to one DataChangeCallback.onDataChanged call, dropping the positions and counts. Each
 * override runs the superclass method first, and a null callback makes every notification a no-op.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

public class AdapterChangeObserver extends RecyclerView.AdapterDataObserver {
    /**
     * May be null; each override checks it before calling.
     */
    private DataChangeCallback callback;


    public AdapterChangeObserver(DataChangeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onChanged() {
        super.onChanged();

        if (callback != null) {
            callback.onDataChanged();
        }
    }

    @Override
    public void onItemRangeChanged(int positionStart, int itemCount) {
        super.onItemRangeChanged(positionStart, itemCount);

        if (callback != null) {
            callback.onDataChanged();
        }
    }

    @Override
    public void onItemRangeInserted(int positionStart, int itemCount) {
        super.onItemRangeInserted(positionStart, itemCount);

        if (callback != null) {
            callback.onDataChanged();
        }
    }

    @Override
    public void onItemRangeRemoved(int positionStart, int itemCount) {
        super.onItemRangeRemoved(positionStart, itemCount);

        if (callback != null) {
            callback.onDataChanged();
        }
    }

    @Override
    public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        super.onItemRangeMoved(fromPosition, toPosition, itemCount);

        if (callback != null) {
            callback.onDataChanged();
        }
    }
}

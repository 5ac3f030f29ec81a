/*
 * Adapts ItemTouchHelper to a DragCallbacks target for drag-to-reorder only: swiping is off,
 * pinned positions can't be dragged or dropped onto, and only items of the same view type exchange
 * places. A drag scales the item up to 1.2 over 120 ms and marks it as dragging; clearView scales
 * it back and clears the mark.
 */
package unnamed;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class DragTouchCallback<T extends RecyclerView.ViewHolder> extends ItemTouchHelper.Callback {

    private DragCallbacks dragCallbacks;

    public DragTouchCallback(DragCallbacks callback) {
        this.dragCallbacks = callback;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return dragCallbacks.isLongPressDragEnabled();
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The conditional operator binds looser than |, so non-pinned items get all four drag
        // directions combined; the second argument 0 turns off swipe directions.
        return makeMovementFlags(dragCallbacks.isPinned(viewHolder.getAdapterPosition())
                ? 0 : ItemTouchHelper.UP | ItemTouchHelper.DOWN
                | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source,
                          RecyclerView.ViewHolder target) {
        if (source.getItemViewType() != target.getItemViewType() ||
                dragCallbacks.isPinned(target.getAdapterPosition())) {
            return false;
        }

        // Positions are forwarded as they stand at this moment; returning true tells
        // ItemTouchHelper that the item now sits at the target position.
        dragCallbacks.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());

        return true;
    }


    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState,
                            boolean isCurrentlyActive) {
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Any non-idle state here is a drag, because swiping is disabled.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            ViewCompat.animate(viewHolder.itemView)
                    .setDuration(120)
                    .scaleX(1.2f)
                    .scaleY(1.2f)
                    .start();
            dragCallbacks.setDragging(viewHolder, true);
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        ViewCompat.animate(viewHolder.itemView)
                .setDuration(120)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .start();

        // Runs when the interaction ends, undoing the setDragging(true) from onSelectedChanged.
        dragCallbacks.setDragging(viewHolder, false);

        super.clearView(recyclerView, viewHolder);

    }
}

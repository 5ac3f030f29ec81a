/*
 * Supplies item moves, dragging state, pinned positions and the long-press drag switch to a drag
 * handler.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;

public interface DragCallbacks {

    void onItemMove(int fromPosition, int toPosition);

    void setDragging(RecyclerView.ViewHolder viewHolder, boolean dragging);

    boolean isPinned(int position);

    boolean isLongPressDragEnabled();
}

/*
 * Feeds a RecyclerView of faces, using layout resource ids as view types so onCreateViewHolder can
 * inflate straight from the type and choose the holder class. Add sentinels get add holders, and
 * other items get editable or plain image holders depending on the flag fixed at construction.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;

import java.util.LinkedList;
import java.util.List;

public class FaceAdapter extends RecyclerView.Adapter<FaceViewHolder> {

    private LinkedList<FaceItem> faces = new LinkedList<>();

    private boolean editable = false;

    public FaceAdapter(boolean editable) {
        this.editable = editable;
    }

    @Override
    public FaceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        // Both add layouts share one holder class, which keeps the layout id to tell them apart.
        if(viewType == R.layout.view_item_chat_face_editable_add || viewType == R.layout.view_item_chat_face_add){
            return new AddFaceViewHolder(view, viewType);
        } else if(viewType == R.layout.view_item_chat_face_editable) {
            return new EditableFaceViewHolder(view, viewType);
        } else {
            return new FaceImageViewHolder(view, viewType);
        }
    }

    @Override
    public int getItemViewType(int position) {
        FaceItem face = getFace(position);
        // Sentinels are matched by identity, so only the shared ADD_ITEM and EDITABLE_ADD_ITEM
        // instances count, not equal copies.
        if(face == FaceItem.ADD_ITEM) {
            return R.layout.view_item_chat_face_add;
        } else if(face == FaceItem.EDITABLE_ADD_ITEM) {
            return R.layout.view_item_chat_face_editable_add;
        }
        return editable ?
                R.layout.view_item_chat_face_editable : R.layout.view_item_chat_face;
    }

    private FaceItem getFace(int position) {
        return faces.get(position);
    }

    @Override
    public void onBindViewHolder(FaceViewHolder holder, int position) {
        holder.bind(getFace(position));
    }


    @Override
    public int getItemCount() {
        return faces.size();
    }


    public void setData(List<FaceItem> faces) {
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // do not show until setData is called again.
        this.faces.clear();
        this.faces.addAll(faces);
        notifyDataSetChanged();
    }

}

/*
 * A RecyclerView adapter that shows a list of image URIs as thumbnails and tracks one selected
 * position. setData supplies the list and starting selection, and then redraws. Each bind loads
 * the image and highlights the item's container if it is the selected one. A tap reports the
 * tapped position and the previous selection to the listener, then records the tap as the new
 * selection.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter {

    private Context context;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns GalleryViewHolder instances.
        bindHolder((GalleryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public static class GalleryViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;
        public GalleryViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView)itemView.findViewById(R.id.iv_gallery_summary_item);
        }
    }

    public interface OnItemSelectedListener {
        /**
         * lastAdapterPosition receives the adapter's selectedPosition as it stood before the tap.
         */
        void onItemSelected(int position, int lastAdapterPosition);
    }

    private List<Uri> uris;
    private OnItemSelectedListener listener;
    private LayoutInflater inflater;
    /**
     * -1 means no selection yet; binding treats any value up to 0 as selecting the first item.
     */
    private int selectedPosition = -1;

    public GalleryAdapter(Context context, OnItemSelectedListener listener) {
        this.context = context;
        this.listener = listener;
        this.inflater = LayoutInflater.from(context);
    }

    public void setData(List<Uri> uris, int selectedPosition) {
        this.uris = uris;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public GalleryViewHolder createHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.gallery_item, parent, false);
        return new GalleryViewHolder(itemView);
    }


    public void bindHolder(final GalleryViewHolder holder, int position) {
        // Positions outside the list leave the holder as it was.
        if (position < 0 || position >= uris.size()) return;
        Uri uri = uris.get(position);
        holder.imageView.setImageURI(uri);
        // For example, with selectedPosition at -1, binding position 0 highlights it and stores 0,
        // so the next tap reports 0 as the last position.
        if (position == 0 && selectedPosition <= 0) {
            holder.itemView.findViewById(R.id.image_container).setSelected(true);
            selectedPosition = 0;
        } else {
            holder.itemView.findViewById(R.id.image_container).setSelected(position == selectedPosition);
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.imageView.setSelected(true);
                // Read at tap time so the value reflects the item's current place in the adapter,
                // not the position it was bound at.
                int position = holder.getAdapterPosition();
                // The listener must be called before the next line overwrites selectedPosition, or
                // it would get the new position twice.
                listener.onItemSelected(position, selectedPosition); // 通知监听者当前选中位置
                selectedPosition = position;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list, before setData is called, counts as empty.
        return uris == null ? 0 : uris.size();
    }

    public Uri getUri(int position) {
        // Returns null for any index outside the list instead of throwing.
        if (position >= uris.size() || position < 0) return null;
        return uris.get(position);
    }

}

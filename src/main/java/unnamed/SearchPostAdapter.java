/*
 * Keeps the post tab's rows and builds their holders through PostViewFactory with the view type
 * each row reports and the source "search". Binding sets a click listener on the whole row;
 * setData replaces the rows, addData appends a page and clear empties the list.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.ui.post.postdetail.PostDetailActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The post tab's rows, made as in the feeds (PostViewFactory). A tap on a post tells the bus
 * which one (PositionedPid) and opens it.
 */
public class SearchPostAdapter extends RecyclerView.Adapter<PostViewHolder2> {
    private final List<PostVisitable> posts = new ArrayList<>();

    @Override
    public int getItemViewType(int position) {
        return posts.get(position).localPostType();
    }

    @Override
    public PostViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is made against the activity found from the parent's context, not the context
        // itself.
        return PostViewFactory.create(DialogHost.getActivity(parent.getContext()), parent, viewType, "search");
    }

    @Override
    public void onBindViewHolder(final PostViewHolder2 holder, int position) {
        final PostVisitable post = posts.get(position);
        holder.bind(post);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows that are not PostDataBean ignore taps.
                if (!(post instanceof PostDataBean)) {
                    return;
                }
                PostDataBean data = (PostDataBean) post;
                // The position is read at tap time rather than captured at bind, so it stays right
                // after rows are inserted above; the event is posted before the detail screen
                // opens.
                EventBus.getDefault().post(new PositionedPid(holder.getAdapterPosition(), data._id));
                PostDetailActivity.open(DialogHost.getActivity(v.getContext()), data, "search");
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public void setData(List<PostVisitable> data) {
        posts.clear();
        if (data != null) {
            posts.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<PostVisitable> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // An empty or null page returns early; otherwise the inserted range starts at the old
        // size.
        int start = posts.size();
        posts.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    public void clear() {
        setData(null);
    }
}

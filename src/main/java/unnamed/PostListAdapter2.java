/*
 * RecyclerView adapter for PostVisitable items. Each item's localPostType is its view type, and
 * PostViewFactory builds the matching PostViewHolder2 from the activity and source given at
 * construction. setPosts swaps in the list and redraws everything; binding hands each holder its
 * item.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class PostListAdapter2 extends RecyclerView.Adapter {

    private Activity activity;
    private List<PostVisitable> postVisitableList;
    private String source;

    public PostListAdapter2(Activity activity, String source) {
        this.activity = activity;
        this.source = source;
    }

    public void setPosts(List<PostVisitable> posts) {
        // The caller's list is kept by reference. Later edits to it show up only after another
        // setPosts or notify call.
        this.postVisitableList = posts;
        notifyDataSetChanged();
    }

    public PostViewHolder2 createPostViewHolder(ViewGroup parent, int viewType) {
        return PostViewFactory.create(activity, parent, viewType, source);
    }

    public void bindPost(PostViewHolder2 holder, int position) {
        holder.bind(postVisitableList.get(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPostViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPost((PostViewHolder2) holder, position);
    }

    @Override
    public int getItemCount() {
        // Until setPosts is called the list is null, so the count is 0 and RecyclerView asks for
        // no view types.
        return postVisitableList == null ? 0 : postVisitableList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return postVisitableList.get(position).localPostType();
    }
}

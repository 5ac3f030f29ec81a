/*
 * Minimal RecyclerView adapter over a list of posts supplied with setPosts. A post's localPostType
 * is its view type, and PostViewFactory builds holders with the activity and source.
 * bindViewHolder gives each holder its post and the adapter's shared itemStates map. The create
 * and bind helpers are public, so they can be called outside RecyclerView's own callbacks.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

public class PostAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private String source;
    private List<PostVisitable> postVisitableList;
    private HashMap<Long, Boolean> itemStates;

    /**
     * Lint's UseSparseArrays check is silenced because the map is a HashMap keyed by Long.
     */
    @SuppressLint("UseSparseArrays")
    public PostAdapter(Activity activity, String source) {
        this.activity = activity;
        itemStates = new HashMap<>();
        this.source = source;
    }

    public void setPosts(List<PostVisitable> postVisitableList) {
        // Keeps the caller's list reference and sends no notification; the caller must call a
        // notify method.
        this.postVisitableList = postVisitableList;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder must be a PostViewHolder2; the cast throws otherwise.
        bindViewHolder((PostViewHolder2) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
       return createPostViewHolder(parent,viewType);
    }

    public PostViewHolder2 createPostViewHolder(ViewGroup parent, int viewType){
        return PostViewFactory.create(activity, parent, viewType, source);
    }

    public void bindViewHolder(PostViewHolder2 holder, int position){
        holder.bind(postVisitableList.get(position));
        holder.setStates(itemStates);
    }

    @Override
    public int getItemCount() {
        return postVisitableList == null ? 0 : postVisitableList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must return the value PostViewFactory expects for onCreateViewHolder.
        return postVisitableList.get(position).localPostType();
    }

}

/*
 * Feeds a RecyclerView with a list of posts followed by one load footer row. Each post's
 * localPostType is used as its view type and PostViewFactory turns it into a holder. The last
 * position always gets the footer type and a LoadFooterHolder, whose retry and bind events go to
 * the PostListListener. The list, footer status and listener are set from outside and are only
 * read while holders are created or bound.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.ui.post.holder.PostViewHolder;

import java.util.HashMap;
import java.util.List;

public class PostListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type of the footer row; a post whose localPostType returned 10 would be given a footer
     * holder, so post types must differ from it.
     */
    private final int footerType = 10;
    private final int normalType = 1;
    
    private Activity activity;
    private List<PostVisitable> postVisitableList;
    /**
     * One map created in the constructor and handed to every post holder on bind, so all of them
     * share the same instance.
     */
    private HashMap<Long, Boolean> visitedMap;
    private PostListListener listener;
    
    private int status = 1;
    private String source;
    
    @SuppressLint("UseSparseArrays")
    public PostListAdapter(Activity activity, String source) {
        this.activity = activity;
        this.visitedMap = new HashMap<Long, Boolean>();
        this.source = source;
    }
    
    public void setListener(PostListListener listener) {
        this.listener = listener;
    }
    
    /**
     * Keeps the caller's list by reference and notifies nothing; refreshing the RecyclerView is
     * left to the caller.
     */
    public void setPostList(List<PostVisitable> postList) {
        this.postVisitableList = postList;
    }
    
    public void setFooterStatus(int status) {
        this.status = status;
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder postViewHolder;
        if (viewType == footerType) {
            postViewHolder = LoadFooterHolder.create(activity);
            ((LoadFooterHolder)postViewHolder).setRetryListener(new LoadFooterHolder.OnRetryListener() {
                @Override
                public void onRetry() {
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
            });
        } else {
            postViewHolder = PostViewFactory.create(activity, parent, viewType, source);
        }
        return postViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostViewHolder) {
            PostViewHolder postHolder = (PostViewHolder) holder;
            postHolder.bind(postVisitableList.get(position));
            postHolder.setVisitedMap(visitedMap);
        } else if (holder instanceof LoadFooterHolder) {
            LoadFooterHolder footerHolder = (LoadFooterHolder) holder;
            footerHolder.setStatus(status);
            // Every bind of the footer with a status other than 4 fires onFooterShown, so the
            // listener hears about it each time the footer row is bound.
            if (listener != null && status != 4) {
                listener.onFooterShown();
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows, so no footer shows; 5 posts give 6 rows
        // with the footer at position 5.
        if (postVisitableList == null) {
            return 0;
        } else {
            int itemCount = postVisitableList.size();
            // one extra item for the load footer
            if (itemCount > 0) {
                itemCount++;
            }
            return itemCount;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount() - 1) {
            return footerType;
        } else {
            int type = postVisitableList.get(position).localPostType();
            return type;
        }
    }
    
    public interface PostListListener {
        void onLoadMore();
        void onFooterShown();
    }
    
}

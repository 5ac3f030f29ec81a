/*
 * RecyclerView adapter over a mutable list of PostVisitable items. Each item's localPostType is
 * its view type, and PostViewFactory builds the matching holder. Binding hands every holder the
 * same itemStates map. getItemViewType also prepares ad posts (types 20 and 21) and collects their
 * TTFeedAd objects into adList, which replacePosts empties. The mutation methods edit the list in
 * place and issue the matching notify calls, so positions stay consistent with RecyclerView.
 */
package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.background.data.tag.NavigatorTag;
import cn.galbelor.zyspeed.json.topic.FeedTopicList;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;

import com.bytedance.sdk.openadsdk.TTFeedAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class IndexPostAdapter extends RecyclerView.Adapter {

    private Activity activity;
    private List<PostVisitable> postVisitableList;
    private NavigatorTag navigatorTag;
    /**
     * One map shared by all bound holders through setStates, so per-item state survives holder
     * recycling.
     */
    private HashMap<Long, Boolean> itemStates;
    /**
     * Filled lazily from getItemViewType as ad posts are seen; emptied together with the posts on
     * each replacePosts.
     */
    private TTFeedAdList<TTFeedAd> adList;

    private String source;

    public IndexPostAdapter(Activity activity, String source) {
        this.itemStates = new HashMap<>();
        this.postVisitableList = new LinkedList<>();
        this.adList = new TTFeedAdList<>();
        this.activity = activity;
        this.source = source;
        postVisitableList.clear();
        itemStates.clear();
        adList.clear();
    }

    public void setNavigatorTag(NavigatorTag navigatorTag) {
        this.navigatorTag = navigatorTag;
    }

    public void replacePosts(List<PostVisitable> postVisitableList) {
        // A source header is added only for the navigator tag whose ename is "index", and only
        // while ConfigManager2 reports a header count above 0.
        boolean isNew = navigatorTag != null && "index".equals(navigatorTag.ename);
        if(navigatorTag!= null && isNew) {
            // A null input becomes an empty list so the header can still be shown; note the
            // caller's list itself receives the header at index 0.
            if(postVisitableList == null) {
                postVisitableList = new ArrayList<>();
            }
            if(ConfigManager2.getSourceHeaderCount() > 0) {
                if(this.postVisitableList.size() > 0) {
                    // The existing header object is carried over instead of building a new one. It
                    // is read before the clear below, which is why this ordering matters.
                    PostVisitable first = this.postVisitableList.get(0);
                    if(first instanceof SourceHeaderItem) {
                        postVisitableList.add(0, first);
                    } else {
                        postVisitableList.add(0, new SourceHeaderItem(source));
                    }
                } else {
                    postVisitableList.add(0, new SourceHeaderItem(source));
                }
            }
        }
        this.postVisitableList.clear();
        this.adList.clear();
        if (postVisitableList != null) { this.postVisitableList.addAll(postVisitableList); }
        notifyDataSetChanged();
    }

    public void appendPosts(List<PostVisitable> postVisitableList) {
        // The range starts at the old size; for example, appending 5 posts to 10 notifies an
        // insertion of 5 at position 10.
        int positionStart = this.postVisitableList.size();
        this.postVisitableList.addAll(postVisitableList);
        notifyItemRangeInserted(positionStart, postVisitableList.size());
    }

    public void insertPost(int position, PostVisitable postVisitable) {
        // Position equal to size appends at the end; larger positions are ignored. A negative
        // position is not checked here.
        if (position > postVisitableList.size()) {
            return;
        }
        postVisitableList.add(position, postVisitable);
        notifyItemInserted(position);
    }

    public void removeMemberPosts(long id) {
        if (postVisitableList == null || postVisitableList.isEmpty()) {
            return;
        }
        int oldSize = postVisitableList.size();
        int minPos = -1;
        for (int i = 0; i < postVisitableList.size(); i++) {
            PostVisitable visitable = postVisitableList.get(i);
            // Every FeedItemBase whose id matches is removed, not just the first.
            if (visitable instanceof FeedItemBase && ((FeedItemBase) visitable).getId() == id) {
                postVisitableList.remove(visitable);
                if (minPos == -1) {
                    minPos = i;
                }
                notifyItemRemoved(i);
                // Stepping back re-examines index i, because the next element shifted into it
                // after the removal.
                i--;
            }
        }
        int size = postVisitableList.size();
        // More than one removal triggers a full refresh. Otherwise, positions from the first
        // removal to the end rebind; for example, removing index 3 of 10 gives
        // notifyItemRangeChanged(3, 6).
        if (size - oldSize < -1) {
            notifyDataSetChanged();
        } else {
            notifyItemRangeChanged(minPos, size - minPos);
        }
    }

    public void updateMemberFollowStatus(long memberId, boolean needFollow) {
        if (postVisitableList == null || postVisitableList.isEmpty()) {
            return;
        }
        // Each matching post by this member is updated, and each match triggers a full
        // notifyDataSetChanged.
        for (int i = 0; i < getItemCount(); i++) {
            PostVisitable visitable = postVisitableList.get(i);
            if (visitable instanceof FeedItemBase && ((FeedItemBase) visitable).getMemberId() == memberId) {
                ((FeedItemBase) visitable).setFollowStatus(needFollow ? 1 : 0);
                ((FeedItemBase) visitable).setHasUpdate(true);
                notifyDataSetChanged();
            }
        }
    }

    public void updateTopicAttention(long topicId, int atted) {
        if (postVisitableList == null || postVisitableList.isEmpty()) {
            return;
        }

        for (int i = 0; i < getItemCount(); i++) {
            PostVisitable visitable = postVisitableList.get(i);
            // 11: 话题列表
            if (visitable.localPostType() == 11) {
                // Set when any topic in this card changed, so untouched topic cards cause no
                // refresh.
                boolean flag = false;
                List<TopicInfoBean> topicInfoBeans = ((FeedTopicList) visitable).list;
                for (int index = 0; index < topicInfoBeans.size(); index++) {
                    TopicInfoBean topicInfoBean = topicInfoBeans.get(index);
                    if (topicInfoBean.topicID == topicId) {
                        topicInfoBean.atted = atted;
                        flag = true;
                    }
                }
                if (flag) {
                    notifyDataSetChanged();
                }
            }
        }
    }

    public void removeTopicPosts(long id) {
        if (postVisitableList == null || postVisitableList.isEmpty()) {
            return;
        }

        for (int i = 0; i < getItemCount(); i++) {
            PostVisitable visitable = postVisitableList.get(i);
            // 11: 话题列表
            if (visitable.localPostType() == 11) {
                List<TopicInfoBean> topicInfoBeans = ((FeedTopicList) visitable).list;
                for (int index = 0; index < topicInfoBeans.size(); index++) {
                    TopicInfoBean topicInfoBean = topicInfoBeans.get(index);
                    if (topicInfoBean.topicID == id) {
                        topicInfoBeans.remove(index);
                    }
                }
                // A topic card with no topics left is dropped entirely, and the rows from its
                // position down are rebound.
                if (topicInfoBeans.isEmpty()) {
                    postVisitableList.remove(visitable);
                    if (postVisitableList.isEmpty()) {
                        notifyDataSetChanged();
                    } else {
                        notifyItemRangeChanged(i, postVisitableList.size() - i);
                    }
                }
            }
        }
    }

    /**
     * Returns the live list; edits made through it bypass the adapter's notify calls.
     */
    public List<PostVisitable> getPosts() {
        return postVisitableList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return PostViewFactory.create(activity, parent, viewType, source);
    }

    // 20: 信息流广告
    private void collectAdIfNeeded(FeedAdPost adPost) {
        // Any exception while unwrapping the ad (cast, null adCore) is swallowed, so a malformed
        // ad only goes uncollected.
        try {
            if (adPost.localPostType() == 20 && adPost.getAdHolder() != null) {
                TTFeedAd feedAd = ((FeedAdWrapper) adPost.getAdHolder().adCore).feedAd;
                if (feedAd != null) {
                    adList.add(feedAd);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Out-of-range positions give null here, unlike getPost, which throws.
     */
    public PostVisitable getPostOrNull(int pos) {
        if (pos < postVisitableList.size() && pos >= 0) {
            return postVisitableList.get(pos);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PostViewHolder2) {
            ((PostViewHolder2) holder).setSource(source);
        }
        // The cast is unconditional, so every holder from PostViewFactory must be a
        // PostViewHolder2.
        PostViewHolder2 postHolder = (PostViewHolder2) holder;
        postHolder.bind(postVisitableList.get(position));
        postHolder.setStates(itemStates);
    }

    @Override
    public int getItemCount() {
        return postVisitableList == null ? 0 : postVisitableList.size();
    }

    public PostVisitable getPost(int position) {
        return postVisitableList.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (postVisitableList.get(position)!= null) {
            PostVisitable postVisitable = postVisitableList.get(position);
            int type = postVisitable.localPostType();
            // 20、21: 广告
            if (type == 20 || type == 21) {
                FeedAdPost ttFeedAdPost = (FeedAdPost) postVisitable;
                if (!ttFeedAdPost.isPrepared()) {
                    AdPostHelper.prepare(ttFeedAdPost);
                    ttFeedAdPost.initAd();
                }
                collectAdIfNeeded(ttFeedAdPost);
            }
        }
        // This type value is what onCreateViewHolder passes to PostViewFactory.
        return postVisitableList.get(position).localPostType();
    }

    public void removePost(int position) {
        if (position < 0 || position >= postVisitableList.size()) {
            return;
        }
        postVisitableList.remove(position);

        // The range-changed call after the removal lets rows below re-bind with their new
        // positions.
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, postVisitableList.size() - position);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        try {
            // Attach and detach are forwarded only to holders that opt in. Their exceptions are
            // logged rather than thrown into RecyclerView.
            if (holder instanceof AttachAwareViewHolder) {
                ((AttachAwareViewHolder) holder).onAttached();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        try {
            if (holder instanceof AttachAwareViewHolder) {
                ((AttachAwareViewHolder) holder).onDetached();
            }
        } catch (Exception e) {
            DebugLog.logException(e);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        // Gives post holders a chance to release what they bound before the view is reused.
        if (holder instanceof PostViewHolder2) {
            ((PostViewHolder2) holder).onRecycled();
        }
    }

    @Override
    public boolean onFailedToRecycleView(RecyclerView.ViewHolder holder) {
        return super.onFailedToRecycleView(holder);
    }
}

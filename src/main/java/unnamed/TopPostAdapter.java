/*
 * Lists a topic's pinned posts, one inflated row each, showing the pinned text plus edit and
 * delete actions. setData supplies the entries and must run before the RecyclerView asks for
 * getItemCount, since topPostList starts unset. Delete calls TopicApi.cancelTopPost and, on
 * success on the main thread, tells the removed listener the pid, drops the matching entry and
 * refreshes all rows. Edit opens TopicPostTopActivity with the full PostDataBean from the
 * constructor's postList when one has the same id, otherwise with a bean built from the pid alone.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.topic.TopicDetail;
import cn.galbelor.zyspeed.ui.topic.TopicPostTopActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.izuiyou.network.ClientErrorException;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 话题置顶帖列表adapter类
 */
public class TopPostAdapter extends RecyclerView.Adapter {

    /**
     * Used to launch TopicPostTopActivity from the edit action.
     */
    private final Context context;

    /**
     * Pinned entries being shown; setData stores the caller's list itself, and delete shrinks that
     * same list in place.
     */
    private List<TopicDetail.TopPostInfo> topPostList;

    private long topicId;

    /**
     * Client used for the cancel-pin request.
     */
    TopicApi topPostApi;
    private LayoutInflater inflater;

    private OnTopPostRemovedListener removedListener;
    /**
     * Optional pool of already-loaded posts searched by id when editing; may be null.
     */
    private List<PostDataBean> postList;

    /**
     * Caches the title, edit and delete views of item_topic_top so binding does no lookups.
     */
    public static class TopPostViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView editView;
        TextView deleteView;

        public TopPostViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_top_title);
            editView = (TextView) itemView.findViewById(R.id.tv_edit_top);
            deleteView = (TextView) itemView.findViewById(R.id.text_del_top);

        }

    }

    /**
     * 置顶帖删除成功后回调给该adapter的持有者
     */
    public interface OnTopPostRemovedListener {
        /**
         * Called with the pid once the server confirmed the unpin, before the entry leaves
         * topPostList.
         */
        void onPostRemoved(long pid);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopPostViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createTopPostViewHolder is the only factory this adapter uses.
        bindTopPost((TopPostViewHolder) holder, position);
    }

    public TopPostAdapter(Context con, long tid, List<PostDataBean> list, OnTopPostRemovedListener listener) {
        context = con;
        topicId = tid;
        topPostApi = new TopicApi();
        inflater = LayoutInflater.from(con);
        postList = list;
        removedListener = listener;
    }

    public void setData(List<TopicDetail.TopPostInfo> topPostList) {
        this.topPostList = topPostList;
        // Full refresh, since the new list may differ from the old one in any way.
        notifyDataSetChanged();
    }

    public TopPostViewHolder createTopPostViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_topic_top, parent, false);
        TopPostViewHolder holder = new TopPostViewHolder(itemView);

        return holder;
    }

    public void bindTopPost(TopPostViewHolder holder, final int position) {

        // Out-of-range positions leave the row as previously bound instead of throwing.
        if (position < 0 || position >= topPostList.size()) {
            return;
        }

        // Captured as final so the click handlers keep this entry's pid.
        final TopicDetail.TopPostInfo topPostInfo = topPostList.get(position);

        holder.titleView.setText(topPostInfo.text);

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results arrive on the main thread so the callbacks may touch the list and the
                // adapter.
                topPostApi.cancelTopPost(topicId, topPostInfo.pid)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<Void>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Only client errors reach the user, using the server's message;
                                // other failures show nothing.
                                if (e instanceof ClientErrorException) {
                                    ToastUtil.show(e.getMessage());
                                }
                            }

                            @Override
                            public void onNext(Void result) {
                                // The entry is looked up by pid, since the list may have shifted
                                // since this row was bound.
                                for (int i = 0; i < topPostList.size(); i++) {
                                    if (topPostList.get(i).pid == topPostInfo.pid) {
                                        // removedListener is called without a null check, so a
                                        // listener must be supplied at construction.
                                        removedListener.onPostRemoved(topPostInfo.pid);
                                        topPostList.remove(i);
                                        // Refreshing every row rebinds all click handlers, whose
                                        // edit action reads topPostList by the position captured
                                        // at bind time.
                                        notifyDataSetChanged();
                                        break;
                                    }
                                }
                            }
                        });
            }
        });


        holder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records whether postList held the post; e.g. for pid 42 and a loaded post with
                // _id 42 that bean is passed, else a new PostDataBean(42).
                boolean innerUseRightPost = false;
                if (postList != null) {
                    for (int i = 0; i < postList.size(); i++) {
                        PostDataBean temp = postList.get(i);
                        // The first post whose _id equals the pinned pid wins; image id and text
                        // still come from the pinned entry.
                        if (temp._id == topPostList.get(position).pid) {
                            TopicPostTopActivity.start(context, temp,
                                    topPostList.get(position).img_id,
                                    topPostList.get(position).text);
                            innerUseRightPost = true;
                            break;
                        }
                    }
                }

                if (!innerUseRightPost) {
                    // Fallback bean carries only the pid, for pinned posts absent from the loaded
                    // list.
                    PostDataBean other = new PostDataBean(topPostInfo.pid);
                    TopicPostTopActivity.start(context, other,
                            topPostList.get(position).img_id,
                            topPostList.get(position).text);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return topPostList.size();
    }
}

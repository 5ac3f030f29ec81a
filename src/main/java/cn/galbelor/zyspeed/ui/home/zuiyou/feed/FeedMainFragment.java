/*
 * Builds a refreshable list that holds either the post adapter or the member adapter, both bound
 * to one FeedMainModel. Every load reports through one callback, which picks the adapter by result
 * type, settles the refresh header and footer, and sets the StateLayout state. The first view
 * shows loading, then asks the model for the cached feed and after that for the server's first
 * page. A TabRefreshEvent naming this tab scrolls to the top and refreshes.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.feed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.tag.NavigatorTag;
import cn.galbelor.zyspeed.ui.widget.ZYRefreshHeader;
import cn.galbelor.zyspeed.widget.StateLayout;
import cn.galbelor.zyspeed.widget.ZYClassicsFooter;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseFragment;
import unnamed.MemberFollowAdapter;
import unnamed.PostAdapter;
import unnamed.TabRefreshEvent;

/**
 * The followed members' feed: their posts, newest first, or members to follow when there are
 * none. Shows the cached feed first, then the server's.
 */
public class FeedMainFragment extends BaseFragment {
    private NavigatorTag navigatorTag;
    private final FeedMainModel model = new FeedMainModel();
    private PostAdapter postAdapter;
    private MemberFollowAdapter memberAdapter;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    public static FeedMainFragment newInstance(NavigatorTag navigatorTag, boolean isGenderOpen) {
        FeedMainFragment fragment = new FeedMainFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigator_tag", navigatorTag);
        args.putBoolean("key_genderopen_tag", isGenderOpen);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments navigatorTag stays null, and onTabRefresh then never matches.
        if (getArguments() != null) {
            navigatorTag = getArguments().getParcelable("key_navigator_tag");
        }
        // Registered here and unregistered in onDestroy, one pair per fragment.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_post, container, false);
        stateLayout = (StateLayout) view.findViewById(R.id.state_layout);
        // The code uses state 1 while loading, 0 for content, 2 for an error with nothing shown
        // and 3 for an empty post list.
        stateLayout.bindContentView(R.id.refresh_layout).bindLoadingView(R.id.loading_view)
                .bindErrorView(R.id.error_view).bindEmptyView(R.id.empty_view);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        postAdapter = new PostAdapter(getActivity(), "index-follow");
        memberAdapter = new MemberFollowAdapter(getActivity());
        // The member list's own refresh asks the model for members again through the same
        // callback.
        memberAdapter.setOnRefreshListener(new MemberFollowAdapter.OnRefreshListener() {
            @Override
            public void onRefresh() {
                model.loadMembers(true, callback);
            }
        });
        // The model gets both adapters before any load starts, since the first loads follow right
        // below.
        model.bindAdapters(memberAdapter, postAdapter);
        // The post adapter is shown first; the callback swaps in the member adapter when a load
        // returns members.
        recyclerView.setAdapter(postAdapter);
        refreshLayout.setRefreshHeader(new ZYRefreshHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ZYClassicsFooter(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                // A pull asks for the first page again with direction down.
                model.loadFeedPage("down", false, callback);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                model.loadMoreFeed(callback);
            }
        });
        view.findViewById(R.id.error_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the error view shows loading and retries the first page.
                stateLayout.setState(1);
                model.loadFeedPage("down", false, callback);
            }
        });
        stateLayout.setState(1);
        // The cache is asked first so saved posts can show before the server replies. Both calls
        // report to the same callback, so it may run twice for this one opening.
        model.loadLocalFeed(callback);
        model.loadFeedPage("down", false, callback);
        return view;
    }

    /**
     * Declared as a field so every listener above shares it. It touches the view fields, so it
     * must fire only after onCreateView.
     */
    private final FeedMainModel.LoadCallback callback = new FeedMainModel.LoadCallback() {
        @Override
        public void onResult(FeedMainModel.LoadResultType type, boolean hasMore) {
            refreshLayout.finishRefresh();
            if (type == FeedMainModel.LoadResultType.MEMBER) {
                // Members to follow: no paging of posts.
                refreshLayout.finishLoadMore();
                refreshLayout.setEnableLoadMore(false);
                // setAdapter is called only on a real change, since setting an adapter again would
                // rebind the whole list.
                if (recyclerView.getAdapter() != memberAdapter) {
                    recyclerView.setAdapter(memberAdapter);
                }
                stateLayout.setState(0);
                return;
            }
            refreshLayout.setEnableLoadMore(true);
            if (recyclerView.getAdapter() != postAdapter) {
                recyclerView.setAdapter(postAdapter);
            }
            refreshLayout.finishLoadMore();
            // hasMore false makes the footer show that no more posts follow.
            refreshLayout.setNoMoreData(!hasMore);
            // The state depends on the post adapter's count alone, checked after the adapter
            // switch above.
            stateLayout.setState(postAdapter.getItemCount() == 0 ? 3 : 0);
        }

        @Override
        public void onLoadFailed() {
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            // The error view replaces the list only when the current adapter has no rows;
            // otherwise what is shown stays.
            if (recyclerView.getAdapter().getItemCount() == 0) {
                stateLayout.setState(2);
            }
        }

        @Override
        public void onPostCountReceived(int count) {
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabRefresh(TabRefreshEvent event) {
        // Only an event whose tag ename equals this tab's reacts; a null anywhere along the way is
        // ignored.
        if (event.tag != null && navigatorTag != null && event.tag.ename != null
                && event.tag.ename.equals(navigatorTag.ename)) {
            recyclerView.scrollToPosition(0);
            // autoRefresh plays the pull-down, which runs the refresh listener and so reloads the
            // first page.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

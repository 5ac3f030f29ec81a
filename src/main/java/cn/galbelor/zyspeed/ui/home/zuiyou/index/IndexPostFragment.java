/*
 * Builds a refreshable post list whose adapter and InfoIndexPostModel are created in onCreateView.
 * A pull runs model.refresh and the footer runs model.loadMore. One callback settles the header,
 * the footer and the StateLayout, and sets loaded on the first successful reply. refreshData is
 * the single entry for reloads from the error view, from tab events and from the owner, which must
 * call it itself when the fragment opens with the gender selector. Each onResume rebuilds the rows
 * of pending drafts whose page matches this feed's source.
 */
package cn.galbelor.zyspeed.ui.home.zuiyou.index;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import unnamed.DraftData;
import unnamed.DraftPublisher;
import unnamed.DraftView;
import unnamed.IndexPostAdapter;
import unnamed.TabRefreshEvent;
import unnamed.ToastUtil;

/**
 * A home tab's post feed. Pull down for the newer posts, scroll to the end for older ones. In
 * alternate mode (the gender and age selector is up) the first load waits for refreshData.
 */
public class IndexPostFragment extends BaseFragment {
    private NavigatorTag navigatorTag;
    /**
     * Read from the arguments; when true, the first load in onCreateView is held back.
     */
    private boolean genderOpen;
    private IndexPostAdapter adapter;
    private InfoIndexPostModel model;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private TextView emptyText;
    private LinearLayout draftList;
    /**
     * False until the first onLoaded. refreshData and the callback use it to tell the first load
     * from later ones.
     */
    private boolean loaded;

    public static IndexPostFragment newInstance(NavigatorTag navigatorTag, boolean isGenderOpen) {
        IndexPostFragment fragment = new IndexPostFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigator_tag", navigatorTag);
        args.putBoolean("key_genderopen_tag", isGenderOpen);
        fragment.setArguments(args);
        return fragment;
    }

    public NavigatorTag getNavigatorTag() {
        return navigatorTag;
    }

    /**
     * The feed's name in stats and requests: the tab's ename.
     */
    public String getSource() {
        // A null tag gives "index", the same filter the model sends for a null tag. Drafts are
        // matched against this value too.
        return navigatorTag == null ? "index" : navigatorTag.ename;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            navigatorTag = args.getParcelable("key_navigator_tag");
            genderOpen = args.getBoolean("key_genderopen_tag", false);
        }
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_post, container, false);
        stateLayout = (StateLayout) view.findViewById(R.id.state_layout);
        stateLayout.bindContentView(R.id.refresh_layout).bindLoadingView(R.id.loading_view)
                .bindErrorView(R.id.error_view).bindEmptyView(R.id.empty_view);
        emptyText = (TextView) view.findViewById(R.id.empty_view);
        draftList = (LinearLayout) view.findViewById(R.id.draft_list);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is built before the model, which takes it and fills it from every load.
        adapter = new IndexPostAdapter(getActivity(), getSource());
        adapter.setNavigatorTag(navigatorTag);
        recyclerView.setAdapter(adapter);
        model = new InfoIndexPostModel(navigatorTag, adapter);
        refreshLayout.setRefreshHeader(new ZYRefreshHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ZYClassicsFooter(getActivity()));
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                model.refresh(callback);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                model.loadMore(callback);
            }
        });
        view.findViewById(R.id.error_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error view retries through refreshData, which shows loading again when
                // nothing is listed yet.
                refreshData();
            }
        });
        if (!genderOpen) {
            refreshData();
        }
        return view;
    }

    private final InfoIndexPostModel.Callback callback = new InfoIndexPostModel.Callback() {
        @Override
        public void onLoaded(boolean refresh, int count, boolean hasMore) {
            // firstLoad is taken before loaded is set, so only the very first reply counts as
            // first.
            boolean firstLoad = !loaded;
            loaded = true;
            if (refresh) {
                refreshLayout.finishRefresh();
                // Newer posts on top say nothing of older ones: only the first page does.
                if (firstLoad) {
                    refreshLayout.setNoMoreData(!hasMore);
                }
            } else if (hasMore) {
                // After a load-more with hasMore true, the footer just stops its spinner.
                refreshLayout.finishLoadMore();
            } else {
                // No older posts remain, so the footer is marked done and load-more stops asking.
                refreshLayout.finishLoadMoreWithNoMoreData();
            }
            // An empty adapter shows state 3; anything else shows the content.
            stateLayout.setState(adapter.getItemCount() == 0 ? 3 : 0);
        }

        @Override
        public void onFailed(boolean refresh, Throwable throwable) {
            // Both header and footer are finished, since the same handler serves refresh and
            // load-more.
            refreshLayout.finishRefresh();
            refreshLayout.finishLoadMore();
            ToastUtil.showError(throwable);
            // The error view shows only when nothing is listed; otherwise the toast alone reports
            // the failure.
            if (adapter.getItemCount() == 0) {
                stateLayout.setState(2);
            }
        }
    };

    /**
     * Loads the newest posts: the first time with the loading view, later as a pull would.
     */
    public void refreshData() {
        // model is null before onCreateView, so calls made that early do nothing.
        if (model == null) {
            return;
        }
        // For example, the first open with an empty adapter shows the loading view and calls
        // model.refresh directly. Once a load has come, or posts are listed, it scrolls to the top
        // and plays the pull-down, whose listener calls model.refresh.
        if (!loaded && adapter.getItemCount() == 0) {
            stateLayout.setState(1);
            model.refresh(callback);
        } else {
            recyclerView.scrollToPosition(0);
            refreshLayout.autoRefresh();
        }
    }

    /**
     * Shows a row for each draft published from this feed's page, as DraftPublisher has them; a
     * row goes by itself once its draft is sent or deleted.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Rows are cleared first so each resume rebuilds them once instead of adding duplicates.
        draftList.removeAllViews();
        for (DraftData draft : DraftPublisher.getDrafts()) {
            // A draft with a null page never matches, since equals is called on the source.
            if (getSource().equals(draft.page)) {
                draftList.addView(new DraftView(getActivity(), draft));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabRefresh(TabRefreshEvent event) {
        // Only an event whose tag ename equals this tab's reloads; a null anywhere along the way
        // is ignored.
        if (event.tag != null && navigatorTag != null && event.tag.ename != null
                && event.tag.ename.equals(navigatorTag.ename)) {
            refreshData();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered here to pair with the registration in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

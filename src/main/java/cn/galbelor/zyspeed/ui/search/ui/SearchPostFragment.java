/*
 * Shows post search results for the current keyword, with load-more only. While visible it
 * receives keywords from SearchController, sends non-empty ones to the view model, and gets pages
 * back through SearchResultCallback. An empty page turns load-more off with a toast, and the next
 * new keyword turns it back on. Post clicks arrive as PositionedPid bus events and are sent to
 * EventTracker with the keyword and refer.
 */
package cn.galbelor.zyspeed.ui.search.ui;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.search.model.SearchPostViewModel;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.BaseFragment;
import unnamed.ErrorToaster;
import unnamed.EventTracker;
import unnamed.PositionedPid;
import unnamed.PostVisitable;
import unnamed.SearchController;
import unnamed.SearchPostAdapter;
import unnamed.SearchResultCallback;
import unnamed.ToastUtil;

public class SearchPostFragment extends BaseFragment implements SearchResultCallback<PostVisitable>, SearchController.KeywordListener {
    Unbinder unbinder;
    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SmartRefreshLayout refresh;
    @BindView(R.id.loading)
    RelativeLayout loading;

    private SearchPostAdapter adapter = new SearchPostAdapter();
    private SearchPostViewModel viewModel;
    /**
     * Null until the first keyword arrives. It is also sent as search_key in click tracking, so a
     * click before any keyword reports null.
     */
    private String keyword = null;

    public static SearchPostFragment newInstance(String refer) {
        SearchPostFragment searchVideoFragment = new SearchPostFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_refer", refer);
        // The refer is stored under "key_refer", which getReferFrom reads back for click tracking.
        searchVideoFragment.setArguments(bundle);
        return searchVideoFragment;
    }

    /**
     * The tab takes the bus's events (see the subscriber below) for its whole life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Pairs with onCreate; otherwise the default bus would keep a destroyed fragment
        // subscribed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_post, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // Scoped to this fragment, so a recreated view gets the same model.
        viewModel = ViewModelProviders.of(this).get(SearchPostViewModel.class);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh.setEnableRefresh(false);
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Without a keyword, the spinner is stopped at once and no request is made.
                if (TextUtils.isEmpty(keyword)) {
                    if (refresh != null) {
                        refresh.finishLoadMore();
                    }
                    return;
                }
                if (viewModel != null) {
                    viewModel.b(SearchPostFragment.this, keyword);
                }
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
    }

    @Override
    public void onUserVisibleChanged(boolean userVisibleHint) {
        super.onUserVisibleChanged(userVisibleHint);
        // Only the visible tab listens for keywords.
        if (userVisibleHint) {
            SearchController.getInstance().addKeywordListener(this);
        } else {
            SearchController.getInstance().removeKeywordListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The bound views become null here, hence the refresh checks in the callbacks.
        unbinder.unbind();
    }

    @Override
    public void onRefreshResult(List<PostVisitable> data) {
        if (refresh != null) {
            refresh.finishRefresh();
        }

        adapter.setData(data);
        // A null or empty first page disables load-more until onKeywordChanged enables it again
        // for the next keyword.
        if (data == null || data.isEmpty()) {
            if (refresh != null) {
                refresh.setEnableLoadMore(false);
            }
            ToastUtil.show("没有找到相关贴子~");
        }
    }

    @Override
    public void onLoadMoreResult(List<PostVisitable> data) {
        if (refresh != null) {
            refresh.finishLoadMore();
        }

        adapter.addData(data);
        // An empty further page ends paging: load-more is disabled and the all-loaded toast shows.
        if (data == null || data.isEmpty()) {
            if (refresh != null) {
                refresh.setEnableLoadMore(false);
            }
            ToastUtil.show("已加载全部");
        }
    }

    @Override
    public void onLoadError(Throwable throwable, boolean isLoadMore) {
        ErrorToaster.show(getActivity(), throwable);
        if (refresh != null) {
            // Stops the spinner that matches the failed request.
            if (isLoadMore) {
                refresh.finishLoadMore();
            } else {
                refresh.finishRefresh();
            }
        }
    }

    @Override
    public void onKeywordChanged(String keyword) {
        // The compare ignores case, and the first call always passes because this.keyword starts
        // null. An equal keyword returns before refresh.setEnableLoadMore(true) runs.
        if (keyword.equalsIgnoreCase(this.keyword)) {
            return;
        }
        // While the view exists, this runs for every real change, including a change to an empty
        // keyword, before the keyword is stored.
        if (refresh != null) {
            refresh.setEnableLoadMore(true);
        }
        this.keyword = keyword;
        // An empty keyword clears the list without a request.
        if (TextUtils.isEmpty(this.keyword)) {
            if (adapter != null) {
                adapter.clear();
            }
        } else {
            if (viewModel != null) {
                if (refresh != null) {
                    // Reset before each new keyword's call, so an earlier end of data does not
                    // block load-more for the new keyword.
                    refresh.setNoMoreData(false);
                }
                viewModel.a(this, this.keyword);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void searchPostClick(PositionedPid pp) {
        Map<String, Object> param = new HashMap<>();
        // For the keyword "cat", this sends search_key "cat" along with the event's position and
        // pid.
        param.put("search_key", keyword);
        param.put("pos", pp.position);
        param.put("click_type", "post");
        param.put("click_content", pp.pid);

        String refer = getReferFrom();
        // refer is whatever newInstance stored.
        EventTracker.trackFragmentEvent(this, "click", "search", refer, param);
    }

    private String getReferFrom() {
        Bundle arguments = getArguments();
        // With no arguments this returns ""; if the arguments lack the key, getString returns
        // null.
        return (arguments != null) ? arguments.getString("key_refer") : "";
    }
}

/*
 * Runs the topic tab of search. A keyword given to setKeyword starts a search at offset 0,
 * load-more pages onward from the adapter's item count, and an empty keyword shows the history
 * list instead. Results come back through the TopicListCallback methods, which stop the refresh
 * indicator and then replace or append the adapter's data. The bound views exist only between
 * onCreateView and onDestroyView, which is why the callbacks check refresh for null. A topic left
 * pending by SearchHistoryManager is merged in when the tab becomes visible, and a bus event can
 * clear the whole history once the user confirms.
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
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.ui.search.model.SearchTopicViewModel;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.AlertDialogView;
import unnamed.BaseFragment;
import unnamed.DataEvent;
import unnamed.ErrorToaster;
import unnamed.SearchHistoryManager;
import unnamed.TopicListCallback;
import unnamed.TopicSearchAdapter;

/**
 * Shows topic search results for the current keyword, or the search history while the keyword is
 * empty. It listens to SearchHistoryManager only while visible.
 */
public class SearchTopicFragment extends BaseFragment implements TopicListCallback<TopicInfoBean>, SearchHistoryManager.Listener {

    @BindView(R.id.loading)
    RelativeLayout loading;

    @BindView(R.id.recycler)
    RecyclerView recycler;

    @BindView(R.id.refresh)
    SmartRefreshLayout refresh;

    /**
     * Created with the fragment rather than with its view. Its item count serves both as the
     * paging offset and as the test for whether history has been loaded.
     */
    private TopicSearchAdapter adapter = new TopicSearchAdapter();

    private SearchTopicViewModel viewModel;

    /**
     * Null until setKeyword first runs. Load-more and visibility handling treat null the same as
     * an empty string through TextUtils.isEmpty.
     */
    private String keyword = null;

    /**
     * The referrer is kept in the fragment arguments under "key_refer", so it is restored along
     * with the fragment.
     */
    public static SearchTopicFragment newInstance(String referFrom) {
        SearchTopicFragment fragment = new SearchTopicFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key_refer", referFrom);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Set in onCreateView and released in onDestroyView, which sets the three bound view fields
     * back to null.
     */
    Unbinder binding;

    /**
     * The tab takes the bus's events (see clearHistory) for its whole life.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // Unregistering here pairs with the registration in onCreate, so the bus keeps no
        // reference once the fragment is gone.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search_topic, container, false);
        binding = ButterKnife.bind(this, view);
        // The view model is scoped to this fragment, so the same instance is returned when only
        // the view is recreated.
        viewModel = ViewModelProviders.of(this).get(SearchTopicViewModel.class);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Only load-more is enabled. A new search comes from setKeyword, not from pulling down.
        refresh.setEnableRefresh(false);

        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With no keyword there is nothing to page, so finishLoadMore runs at once and no
                // request is made.
                if (TextUtils.isEmpty(keyword)) {
                    if (refresh != null) {
                        refresh.finishLoadMore();
                    }
                } else {
                    if (viewModel != null) {
                        // The current item count is the offset, so with 20 items shown the next
                        // page is requested from 20.
                        viewModel.loadMore(SearchTopicFragment.this, keyword, adapter.getItemCount());
                    }
                }
            }

        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recycler.setLayoutManager(layoutManager);
        recycler.setAdapter(adapter);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            TopicInfoBean pendingTopic = SearchHistoryManager.getInstance().getPendingTopic();
            if (null != pendingTopic) {
                // The pending topic only matters while the history list is showing. When a keyword
                // is set, the pending topic is cleared below without being shown.
                if (TextUtils.isEmpty(keyword)) {
                    if (adapter.getItemCount() <= 1) {// 如果没有调用viewModel.loadHistory().那么就调用，否则就直接用本地缓存的历史记录数据
                        viewModel.loadHistory(SearchTopicFragment.this);
                    } else {
                        adapter.addToHistory(pendingTopic);
                    }
                }
                // Clearing the pending topic keeps it from being added again the next time the tab
                // is shown.
                SearchHistoryManager.getInstance().clearPending();
            }
            SearchHistoryManager.getInstance().register(this);
        } else {
            SearchHistoryManager.getInstance().unregister(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.unbind();
    }

    @Override
    public void onDataLoaded(List<TopicInfoBean> data) {
        if (refresh != null) {
            refresh.finishRefresh();
        }

        // setData replaces the whole list, unlike appendData in onMoreDataLoaded.
        adapter.setData(data);
    }

    @Override
    public void onMoreDataLoaded(List<TopicInfoBean> data) {
        if (refresh != null) {
            refresh.finishLoadMore();
        }

        adapter.appendData(data);
    }

    /**
     * loadMore selects the same refresh call as the matching success path: finishLoadMore for more
     * data, finishRefresh for a fresh load.
     */
    @Override
    public void onLoadError(Throwable e, boolean loadMore) {
        ErrorToaster.show(getActivity(), e);

        if (refresh != null) {
            if (loadMore) {
                refresh.finishLoadMore();
            } else {
                refresh.finishRefresh();
            }
        }
    }

    @Override
    public void setKeyword(String keyword) {
        // The argument must be non-null. Matching ignores case, so moving from "java" to "Java"
        // starts no new search.
        if (keyword.equalsIgnoreCase(this.keyword)) return;

        this.keyword = keyword;

        // Before onCreateView the view model is null, so the keyword is only stored and no request
        // is made.
        if (viewModel != null) {
            if (TextUtils.isEmpty(this.keyword)) {
                viewModel.loadHistory(SearchTopicFragment.this);
            } else {
                // Resets the no-more-data flag left by the previous keyword's last page so that
                // load-more works again, and paging restarts at offset 0.
                refresh.setNoMoreData(false);
                viewModel.search(this, this.keyword, 0);
            }
        }
    }

    /**
     * Delivered on the main thread because it shows a dialog. Only events whose data is a
     * TopicInfoBean open the confirmation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearHistory(DataEvent dataEvent) {
        Object data = dataEvent.data;
        if (data instanceof TopicInfoBean) {
            AlertDialogView.showDialog("提醒", "确认清空历史记录？", getActivity(), new AlertDialogView.AlertCallback() {
                @Override
                public void onResult(boolean result) {
                    if (result) {
                        if (viewModel != null) {
                            // History is cleared before the reload, so the reload shows the
                            // now-empty list.
                            SearchHistoryManager.getInstance().clearAll();
                            viewModel.loadHistory(SearchTopicFragment.this);
                        }
                    }
                }
            });
        }
    }
}

/*
 * Shows user search results in a list that supports load-more but not pull-to-refresh. While the
 * tab is visible it listens to SearchController for keywords. Each new keyword triggers a
 * view-model call whose results come back through the SearchResultCallback methods. A pending
 * member held by the controller is shown once, when the tab becomes visible with no keyword.
 * Clearing history starts from an event-bus DataEvent carrying a MemberInfo and is confirmed in a
 * dialog.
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
import cn.galbelor.zyspeed.networking.data.MemberInfo;
import cn.galbelor.zyspeed.ui.search.model.SearchMemberViewModel;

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
import unnamed.SearchController;
import unnamed.SearchMemberAdapter;
import unnamed.SearchResultCallback;

public class SearchMemberFragment extends BaseFragment implements SearchResultCallback<MemberInfo>, SearchController.KeywordListener {

    @BindView(R.id.recycler)
    RecyclerView recycler;
    @BindView(R.id.refresh)
    SmartRefreshLayout refresh;
    @BindView(R.id.loading)
    RelativeLayout loading;
    Unbinder unbinder;

    private SearchMemberAdapter adapter = new SearchMemberAdapter();
    private SearchMemberViewModel viewModel;
    /**
     * Null until the first keyword arrives, so the first onKeywordChanged always passes the
     * equality check.
     */
    private String keyword = null;

    public static SearchMemberFragment newInstance(String refer) {
        SearchMemberFragment searchVideoFragment = new SearchMemberFragment();
        Bundle bundle = new Bundle();
        // The refer is stored under "key_refer" in the fragment arguments.
        bundle.putString("key_refer", refer);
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
        // Pairs with the registration in onCreate. Without it, the default bus would keep
        // delivering events to a destroyed fragment and keep holding it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_search_member, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        // ViewModelProviders scopes the model to this fragment, so a recreated view gets the same
        // instance.
        viewModel = ViewModelProviders.of(this).get(SearchMemberViewModel.class);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refresh.setEnableRefresh(false);
        refresh.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // With no keyword, the load-more spinner is stopped at once and no request is
                // made.
                if (TextUtils.isEmpty(keyword)) {
                    if (refresh != null) {
                        refresh.finishLoadMore();
                    }
                    return;
                }
                if (viewModel != null) {
                    viewModel.b(SearchMemberFragment.this, keyword);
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
        if (userVisibleHint) {
            // The pending member is added only when no keyword is set, but it is cleared in either
            // case, so it is consumed once.
            MemberInfo memberInfo = SearchController.getInstance().getPendingMember();
            if (memberInfo != null) {
                if (TextUtils.isEmpty(keyword)) {
                    adapter.addMember(memberInfo);
                }
                SearchController.getInstance().clearPendingMember();
            }
            // Only the visible tab receives keywords; a hidden tab keeps its last keyword and
            // results.
            SearchController.getInstance().addKeywordListener(this);
        } else {
            SearchController.getInstance().removeKeywordListener(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the bound views are null, which is why the result callbacks check refresh
        // before using it.
        unbinder.unbind();
    }

    @Override
    public void onRefreshResult(List<MemberInfo> data) {
        if (refresh != null) {
            refresh.finishRefresh();
        }

        // A refresh replaces the list, while load-more results are appended.
        adapter.setData(data);
    }

    @Override
    public void onLoadMoreResult(List<MemberInfo> data) {
        if (refresh != null) {
            refresh.finishLoadMore();
        }

        adapter.addData(data);
    }

    @Override
    public void onLoadError(Throwable throwable, boolean isLoadMore) {
        ErrorToaster.show(getActivity(), throwable);
        if (refresh != null) {
            // isLoadMore picks which spinner to stop, matching the request that failed.
            if (isLoadMore) {
                refresh.finishLoadMore();
            } else {
                refresh.finishRefresh();
            }
        }
    }

    @Override
    public void onKeywordChanged(String keyword) {
        // The compare ignores case, so "abc" arriving after "ABC" returns without a request.
        if (keyword.equalsIgnoreCase(this.keyword)) {
            return;
        }
        this.keyword = keyword;

        if (viewModel != null) {
            // An empty keyword makes the one-argument call, the same one made after history is
            // cleared. Otherwise the no-more-data flag is reset before the keyword call.
            if (TextUtils.isEmpty(this.keyword)) {
                viewModel.a(this);
            } else {
                refresh.setNoMoreData(false);
                viewModel.a(this, this.keyword);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clearHistory(DataEvent de) {
        // Events whose data is not a MemberInfo are ignored.
        if (de.data instanceof MemberInfo) {

            AlertDialogView.showDialog("提醒", "确认清空历史记录？", getActivity(), new AlertDialogView.AlertCallback() {
                @Override
                public void onResult(boolean result) {
                    // History is cleared only on a confirmed dialog, and only while the view model
                    // exists.
                    if (result && viewModel != null) {
                        SearchController.getInstance().clearMemberHistory();
                        viewModel.a(SearchMemberFragment.this);
                    }
                }
            });
        }
    }

}

/*
 * Shows the followed-topics tab as a refreshable list. onCreate reads the navigator tag from the
 * arguments and registers on the event bus. onCreateView builds the state layout, the list and the
 * refresh controls, then starts a first load. Every load goes through load, which reads the config
 * flag and asks the view model for a "down" feed. The view model answers through its listener,
 * which fills the adapter and picks the empty or content state. A tab-refresh event for this tab
 * scrolls to the top and triggers the same refresh.
 */
package unnamed;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.data.tag.NavigatorTag;
import cn.galbelor.zyspeed.ui.home.zuiyou.topic.TopicFeedViewModel;
import cn.galbelor.zyspeed.ui.widget.ZYRefreshHeader;
import cn.galbelor.zyspeed.widget.StateLayout;
import cn.galbelor.zyspeed.widget.ZYClassicsFooter;

import com.izuiyou.gemini.entity.ABIndexFollowTopic;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The followed-topics tab: the header, the followed (or recommended) topics and, in the style
 * the config "zy_android_follow_topic_flow_new_style" switches on, the followed topics' posts.
 */
public class TopicIndexFragment extends BaseFragment {
    private NavigatorTag navigatorTag;
    /**
     * Created along with the fragment; onCreateView sets its listener again each time the view is
     * built.
     */
    private final TopicFeedViewModel viewModel = new TopicFeedViewModel();
    private FeedAdapter adapter;
    private StateLayout stateLayout;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;

    /**
     * The tag is put into the arguments bundle so that it survives the system recreating the
     * fragment.
     */
    public static TopicIndexFragment newInstance(NavigatorTag navigatorTag) {
        TopicIndexFragment fragment = new TopicIndexFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_navigator_tag", navigatorTag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the tag stays null. The view model is still given it, and tab-refresh
        // events are then ignored.
        if (getArguments() != null) {
            navigatorTag = getArguments().getParcelable("key_navigator_tag");
        }
        viewModel.setNavigatorTag(navigatorTag);
        // Registered here and unregistered in onDestroy, so the two ends of the fragment's life
        // are paired.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_index_post, container, false);
        stateLayout = (StateLayout) view.findViewById(R.id.state_layout);
        // setState below uses 1 while loading, 2 when the list has no items, and 0 otherwise.
        stateLayout.bindContentView(R.id.refresh_layout).bindLoadingView(R.id.loading_view)
                .bindErrorView(R.id.error_view).bindEmptyView(R.id.empty_view);
        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new FeedAdapter(getActivity(), "index-topic");
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshHeader(new ZYRefreshHeader(getActivity()));
        refreshLayout.setRefreshFooter(new ZYClassicsFooter(getActivity()));
        // Only pull-to-refresh is on, and nothing loads at the bottom, so the whole feed comes
        // from one "down" load.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                load();
            }
        });
        viewModel.setListener(new TopicFeedViewModel.Listener() {
            @Override
            public void onFeedLoaded(boolean fromCache, List<FeedItem> itemList, boolean hasResult, boolean isLoadMore) {
                // Whatever the cache and load-more flags say, the adapter's items are replaced
                // with the full list.
                adapter.setItems(itemList);
                refreshLayout.finishRefresh();
                // An empty adapter gets state 2; otherwise state 0 shows the list.
                stateLayout.setState(adapter.getItemCount() == 0 ? 2 : 0);
            }

            @Override
            public void onFeedRefreshed(List<FeedItem> itemList, boolean success) {
                // Only the refresh spinner is stopped here; the items and the state are left as
                // they are.
                refreshLayout.finishRefresh();
            }
        });
        view.findViewById(R.id.error_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches back to the loading state before retrying, so the error view is not
                // left up during the load.
                stateLayout.setState(1);
                load();
            }
        });
        // The first load shows state 1 until the listener answers.
        stateLayout.setState(1);
        load();
        return view;
    }

    private void load() {
        ABIndexFollowTopic ab = DiagnosisManager.getConfig("zy_android_follow_topic_flow_new_style", ABIndexFollowTopic.class);
        // A missing config counts as off, and the feed then comes without posts.
        boolean withPosts = ab != null && ab.follow_topic_enable;
        // The first load, the retry and every refresh all call this, so they all load the same way
        // with the same arguments.
        viewModel.loadFeed("down", true, withPosts, adapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabRefresh(TabRefreshEvent event) {
        // Tabs are matched by ename. A null tag on either side, or a null ename, means the event
        // is not for this tab.
        if (event.tag != null && navigatorTag != null && event.tag.ename != null
                && event.tag.ename.equals(navigatorTag.ename)) {
            recyclerView.scrollToPosition(0);
            // autoRefresh shows the header and fires onRefresh, which runs load.
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters before super, so no further events reach this fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}

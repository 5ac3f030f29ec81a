/*
 * Lets the user pick a topic and returns it to the caller as an activity result. Initial data
 * comes from a shared model; on success the first page is cached per category and the category
 * list is shown, with a "最近" history entry (id -111) first when history exists. Choosing a
 * category fills the topic list from history, from the per-category cache, or from the network,
 * and each network page is merged into the cache. Typing a keyword swaps the category panel for a
 * search list whose results drop anonymous topics. Tapping any topic finishes with RESULT_OK; the
 * cache is cleared in onDestroy.
 */
package cn.galbelor.zyspeed.ui.publish.selecttopic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.background.topic.Category;
import cn.galbelor.zyspeed.background.topic.RecommendTopicInitDataInPublishModel;
import cn.galbelor.zyspeed.background.topic.SelectTopicCacheInActivityCycle;
import cn.galbelor.zyspeed.background.topic.TopicHistoryRecordManager;
import cn.galbelor.zyspeed.json.ListResult;
import cn.galbelor.zyspeed.json.ListResultBinding;
import cn.galbelor.zyspeed.json.topic.TopicInfoBean;
import cn.galbelor.zyspeed.json.topic.TopicListResult;
import cn.galbelor.zyspeed.json.topic.TopicListSearchResult;
import cn.galbelor.zyspeed.ui.topic.TopicListAdapter;
import cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import rx.Observable;
import rx.functions.Func1;

import unnamed.BaseActivity;
import unnamed.DisplayUtil;
import unnamed.ProgressHud;
import unnamed.DensityUtil;
import unnamed.SearchHeaderView;
import unnamed.TopicApi;
import unnamed.TopicCategoryAdapter;
import unnamed.ToastUtil;
import unnamed.TopicTracker;

/**
 * Three listener roles: onKeywordChanged and cancel from the search header, item clicks from both
 * topic adapters, and category clicks.
 */
public class SelectTopicActivity extends BaseActivity implements SearchHeaderView.SearchListener,
        BaseQuickAdapter.OnItemClickListener, TopicCategoryAdapter.OnCategoryClickListener {

    private RecommendTopicInitDataInPublishModel initDataModel;
    private TopicHistoryRecordManager historyManager;
    private SelectTopicCacheInActivityCycle cacheManager;
    /**
     * Holds the trimmed keyword that the search binding reads each time it builds its request.
     */
    private String mSearchKey;
    private SearchHeaderView mNavBarHeaderHelper;
    private RecyclerView mRvCategorys;
    private PowerRecyclerView mPowerRecyclerView;
    private LinearLayout mCategorysContainer;
    private PowerRecyclerView mSearchPowerRecyclerView;

    private TopicListAdapter mTopicAdapter;

    /**
     * Category whose pages the main binding requests; the history entry never writes it, so it
     * keeps the last real category.
     */
    private long cid;
    /**
     * Read from the launch intent and copied unchanged into the result intent.
     */
    private int actionType;

    private ListResultBinding binding;
    private ListResultBinding mSearchTopicListBinding;
    private TopicListAdapter mSearchAdapter;
    private TopicTracker tracker;
    private TopicApi topicApi = new TopicApi();
    private FrameLayout navBar;


    /**
     * NO_HISTORY drops this screen from the back stack once the user leaves it; the chosen topic
     * comes back to the caller under requestCode.
     */
    public static void launch(Activity activity, int requestCode, int actionType){
        Intent i = new Intent(activity, SelectTopicActivity.class);
        i.putExtra("PARAM_ACTION_TYPE", actionType);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        queryInitData();
    }

    /**
     * Relies on initDataModel having been set in checkArguments. On failure only a toast is shown;
     * categories are never set up, so the lists stay empty.
     */
    private void queryInitData() {
        initDataModel.query(actionType, new RecommendTopicInitDataInPublishModel.CallBack() {
            @Override
            public void queryFinish(boolean success, String errorMsg) {
                if (success) {
                    saveCurrentTopicCache();
                    setupCategories();
                } else {
                    ToastUtil.show(errorMsg);
                }
            }
        });
    }

    /**
     * 缓存适配器初始数据
     */
    private void saveCurrentTopicCache() {
        // The topic list is cloned so the cache holds its own list instead of sharing the model's;
        // the topic objects themselves are shared.
        long cid = initDataModel.getCurrentCId();
        long offset = initDataModel.getOffset();
        int more = initDataModel.getMore();
        ArrayList<TopicInfoBean> topics =
                (ArrayList<TopicInfoBean>) initDataModel.getTopicList().clone();

        // The model reports more pages as an int, and only the value 1 counts as true.
        cacheManager.save(cid, topics, (more == 1), offset);
    }

    // 刷新v_category区域数据
    private void setupCategories() {

        // Local cid shadows the field; the field changes only inside selectCategory.
        long cid;
        ArrayList<Category> categories =
                (ArrayList<Category>) initDataModel.getTopicCategorys().clone();
        //历史话题不为空
        if (historyManager.getTopics().size() > 0) {
            cid = -111;
            categories.add(0, new Category(cid, "最近"));
        } else {
            cid = initDataModel.getCurrentCId();
        }

        TopicCategoryAdapter adapter = new TopicCategoryAdapter(this, categories, cid);
        mRvCategorys.setAdapter(adapter);
        adapter.setOnCategoryClickListener(this);

        selectCategory(cid);
    }

    @Override
    public boolean checkArguments(Bundle savedInstanceState) {
        // Defaults to 0 when the extra is absent.
        actionType = getIntent().getExtras().getInt("PARAM_ACTION_TYPE", 0);
        initDataModel = RecommendTopicInitDataInPublishModel.getInstance();
        historyManager = TopicHistoryRecordManager.getInstance(TopicHistoryRecordManager.Type.kSelect);
        cacheManager = SelectTopicCacheInActivityCycle.getInstance();
        tracker = new TopicTracker();
        return true;
    }

    @Override
    public void getViews() {
        navBar = (FrameLayout) findViewById(R.id.navBar);
        mCategorysContainer = (LinearLayout) findViewById(R.id.llCategoryContainer);
        mNavBarHeaderHelper = new SearchHeaderView(this);
        int navBarHeight = getResources().getDimensionPixelOffset(R.dimen.navbar_height);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, navBarHeight);
        // Index 0 places the search header beneath any existing nav bar children, sized to the nav
        // bar's height.
        navBar.addView(mNavBarHeaderHelper.getView(), 0, layoutParams);

        mRvCategorys = (RecyclerView) findViewById(R.id.rvCategory);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRvCategorys.setLayoutManager(layoutManager);

        mPowerRecyclerView = (PowerRecyclerView) findViewById(R.id.power_recyclerview);
        mSearchPowerRecyclerView = (PowerRecyclerView) findViewById(R.id.search_power_recyclerview);
        // Stays hidden until a non-empty keyword arrives in onKeywordChanged.
        mSearchPowerRecyclerView.setVisibility(View.GONE);

    }

    @Override
    public void initData() {
        // 搜索结果列表
        mSearchAdapter = new TopicListAdapter(this, 1);
        mSearchPowerRecyclerView.setAdapter(mSearchAdapter);
        mSearchPowerRecyclerView.setEmptyTip("没有搜到该话题", R.drawable.ic_post_empty);

        // 初始话题列表
        mTopicAdapter = new TopicListAdapter(this, 1);
        mPowerRecyclerView.setAdapter(mTopicAdapter);
        mPowerRecyclerView.setEmptyTip("空空如也~", R.drawable.ic_post_empty);

        mPowerRecyclerView.getRecyclerView().setPadding(0, DensityUtil.dpToPx(8.0f), 0, 0);
        mNavBarHeaderHelper.setHintAndListener("搜索话题", this);

        // Requests the current cid at the binding's offset; map caches each page before the
        // binding receives it. autoLoadInitData is false so nothing loads until selectCategory
        // runs.
        binding = new ListResultBinding(mTopicAdapter) {
            @Override
            public Observable getApi() {
                return topicApi.getTopicList(cid, getLongOffset()).map(new Func1<TopicListResult, TopicListResult>() {
                    @Override
                    public TopicListResult call(TopicListResult topicListResult) {
                        cacheListResult(topicListResult);
                        return topicListResult;
                    }
                });
            }

            @Override
            public Context getContext() {
                return SelectTopicActivity.this;
            }

            @Override
            public boolean autoLoadInitData() {
                return false;
            }
        };
        // The search binding also waits for searchTopics, since it has no keyword until then.
        mSearchTopicListBinding = new ListResultBinding<TopicInfoBean>(mSearchAdapter) {
            @Override
            public Observable getApi() {
                return topicApi.searchTopics(mSearchKey, getLongOffset());
            }

            @Override
            public Context getContext() {
                return SelectTopicActivity.this;
            }

            @Override
            public void loadSucceed(ListResult<TopicInfoBean> result) {
                // Only a TopicListSearchResult is filtered; items with anonymous == 1 are removed
                // in place from the result's list.
                if (result instanceof TopicListSearchResult) {
                    List<TopicInfoBean> topics = ((TopicListSearchResult) result).getList();
                    Iterator<TopicInfoBean> iterator = topics.iterator();
                    while (iterator.hasNext()) {
                        TopicInfoBean t = iterator.next();
                        if (t.anonymous == 1) {
                            iterator.remove();
                        }
                    }
                }
            }

            @Override
            public boolean autoLoadInitData() {
                return false;
            }
        };
    }

    /**
     * 选中一个分类
     */
    private void selectCategory(long cid) {
        // -111 is the id given to the "最近" history entry in setupCategories.
        if (cid == -111) {
            CopyOnWriteArrayList<TopicInfoBean> topics = historyManager.getTopics();
            binding.clear();
            // clear() loads the first page of the category still in cid; history takes its place.
            binding.cancelRequet();
            mTopicAdapter.addData(topics);
            mTopicAdapter.loadMoreEnd();
            // Offset equals the history count and hasMore is false, so load-more never requests
            // further pages for history.
            binding.setOffset(String.valueOf(topics.size()));
            binding.setHasMore(false);
        } else {
            // Set before clear and refresh because getApi reads this field when it builds the
            // request.
            this.cid = cid;
            binding.clear();
            SelectTopicCacheInActivityCycle.TopicCacheData topicListByCId = cacheManager.getTopicListBy(cid);
            // Cache hit: a copy of the cached list is shown and offset and more are restored, so
            // with 20 cached topics and offset 20 the next load-more asks from 20.
            if (topicListByCId != null) {
                ArrayList<TopicInfoBean> tempTopics = topicListByCId.topics;
                mTopicAdapter.addData((ArrayList<TopicInfoBean>)tempTopics.clone());
                binding.setOffset(String.valueOf(topicListByCId.offset));
                binding.setHasMore(topicListByCId.more);
            }else{
                // Cache miss: loads from the network; cacheListResult then stores the page under
                // its category.
                binding.refresh();
            }

        }
    }

    @Override
    public void onCategoryClick(View view, long cid) {
        selectCategory(cid);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_topic;
    }

    @Override
    public void initListeners() {
        mSearchAdapter.setOnItemClickListener(this);
        mTopicAdapter.setOnItemClickListener(this);
    }

    /**
     * 根据关键字搜索相关话题
     */
    private void searchTopics() {
        ProgressHud.showHudNoBackground(this, true);
        // Clearing, cancelling any in-flight search, then refreshing makes a new keyword always
        // start from the first page.
        mSearchTopicListBinding.clear();
        tracker.trackSearch(mSearchKey);
        mSearchTopicListBinding.cancelRequet();
        mSearchTopicListBinding.refresh();
    }

    /**
     * 搜索结果和普通项点击事件回调
     */
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        TopicInfoBean topicInfoBean;
        // Adapter identity selects the list, and position is relative to that adapter; a null item
        // ends the click without finishing.
        if (adapter == mSearchAdapter) {
            topicInfoBean = (TopicInfoBean) mSearchAdapter.getItem(position);

        } else {
            topicInfoBean = (TopicInfoBean) mTopicAdapter.getItem(position);
        }
        if (topicInfoBean != null) {
            tracker.trackTopicClick(this, "topicsug", topicInfoBean.topicID, "select", position);
            finishWithTopic(topicInfoBean);
        }
    }

    /**
     * 选中一个话题返回发送操作
     */
    private void finishWithTopic(TopicInfoBean topicInfoBean) {
        // Hides the soft keyboard before finishing.
        DisplayUtil.hideSoftInput(SelectTopicActivity.this);
        Intent intent = new Intent();
        intent.putExtra("PARAM_ACTION_TYPE", actionType);
        intent.putExtra("param_key_topic", topicInfoBean);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onKeywordChanged(String s) {
        mSearchKey = s;
        // Empty text restores the category panel without clearing old search results. Whitespace
        // is not empty, so "  abc " searches "abc" and "   " searches an empty key.
        if (TextUtils.isEmpty(mSearchKey)) {
            mCategorysContainer.setVisibility(View.VISIBLE);
            mSearchPowerRecyclerView.setVisibility(View.GONE);
        } else {
            mCategorysContainer.setVisibility(View.GONE);
            mSearchPowerRecyclerView.setVisibility(View.VISIBLE);
            mSearchKey = mSearchKey.trim();
            searchTopics();
        }
    }

    @Override
    public void cancel() {
        DisplayUtil.hideSoftInput(this);
        this.finish();
    }

    private void cacheListResult(TopicListResult topicListResult) {
        // An empty page leaves the cache unchanged.
        if (topicListResult.getList().isEmpty())
            return;

        // Combines the topics already in the adapter with the new page, so the cache entry holds
        // every page loaded so far.
        ArrayList<TopicInfoBean> allTopics =
                new ArrayList<>((List) mTopicAdapter.getData());
        allTopics.addAll(topicListResult.getList());

        boolean more = topicListResult.hasMore(mTopicAdapter.getData().size());
        // The offset text must parse as a long, or parseLong throws.
        long offset = Long.parseLong(topicListResult.getOffset(mTopicAdapter.getData().size()));
        // Saved under the cid carried by the result, not the field, in case the selected category
        // has changed since the request was sent.
        cacheManager.save(topicListResult.cid, allTopics, more, offset);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both requests are cancelled and the cache is emptied, so cached lists do not outlast
        // this screen.
        binding.cancelRequet();
        mSearchTopicListBinding.cancelRequet();
        cacheManager.clear();
    }
}

/*
 * Home screen hosting a tab pager, whose top indicator and ViewPager are filled from the same
 * NavigatorTag list. onCreate uses stored preferences, and a server age check, to decide whether a
 * gender/age selector overlay is shown; this happens before super.onCreate. initData builds the
 * navigator and TabPagerAdapter, loads the tabs through setupTabs, and opens page 1. Page events
 * are forwarded to the indicator; each selected page stops voice playback and logs a view event.
 * Refresh requests leave as EventBus events. ViewPoolHolder hands out one RecycledViewPool until
 * onDestroy.
 */
package cn.galbelor.zyspeed.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.api.topic.MemberService;
import cn.galbelor.zyspeed.background.data.tag.NavigatorTag;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.ui.base.InfoSelectorView;
import cn.galbelor.zyspeed.ui.home.zuiyou.feed.FeedMainFragment;
import cn.galbelor.zyspeed.ui.home.zuiyou.index.IndexPostFragment;
import cn.galbelor.zyspeed.ui.home.zuiyou.index.InfoIndexPostModel;
import cn.galbelor.zyspeed.ui.search.ui.SearchActivity;
import cn.galbelor.zyspeed.ui.widget.TBViewPager;
import cn.galbelor.zyspeed.ui.widget.indicator.MagicIndicator;

import com.izuiyou.gemini.entity.ABIndexInteraction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppLaunchTracker;
import unnamed.AccountManager;
import unnamed.ActivityStartTracker;
import unnamed.BaseActivity2;
import unnamed.BaseFragmentPagerAdapter;
import unnamed.DensityUtil;
import unnamed.DiagnosisManager;
import org.greenrobot.eventbus.EventBus;
import unnamed.EventTracker;
import unnamed.HomeRefreshEvent;
import unnamed.HomeTabProvider;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import org.greenrobot.eventbus.Subscribe;
import unnamed.ToastUtil;
import unnamed.VoicePlayer;
import unnamed.YoungModeDialog;
import unnamed.IndexInteractionFragment;
import unnamed.TabNavigator;
import unnamed.NavigatorAdapter;
import unnamed.TabRefreshEvent;
import unnamed.ResultRefreshEvent;
import unnamed.RefreshEvent;
import unnamed.TopicIndexFragment;

public class HomePageActivity extends BaseActivity2 implements ViewPager.OnPageChangeListener {

    /**
     * Creates its pool on first request. clear empties the pool and drops it, so the next
     * getRecycledPool call builds a fresh one.
     */
    public static class ViewPoolHolder {
        private RecyclerView.RecycledViewPool recycledPool;

        public RecyclerView.RecycledViewPool getRecycledPool() {
            if (recycledPool == null) {
                recycledPool = new RecyclerView.RecycledViewPool();
            }
            return recycledPool;
        }

        public void clear() {
            if (recycledPool != null) {
                recycledPool.clear();
                recycledPool = null;
            }
        }

    }

    private MagicIndicator magicIndicator;

    private TBViewPager mViewPager;
    private TabPagerAdapter pagerAdapter;
    private NavigatorAdapter indicatorAdapter = new NavigatorAdapter();
    private HomeTabProvider tabManager;

    private View searchView;

    private YoungModeDialog waveHelper;

    private static final int INDICATOR_SPACING = DensityUtil.dpToPx(9);


    private ViewPoolHolder poolHolder = new ViewPoolHolder();

    /**
     * Returns null after onDestroy, which clears and drops the holder.
     */
    public ViewPoolHolder getPoolHolder() {
        return poolHolder;
    }

    /**
     * Set when onCreate shows a selector. initData passes it to the adapter as alternateMode.
     */
    boolean selectorPending = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= 18) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        // The full selector appears only when neither gender nor age was chosen, the app is in its
        // first-launch state, and InfoIndexPostModel.needSelectInfo() is true. gendertype is then
        // stored as -1.
        boolean select = AccountManager.getPreferences().getBoolean("genderselected", false) || AccountManager.getPreferences().getBoolean("ageselected", false);
        if (!select && AppLaunchTracker.getInstance().isFirstLaunchState() && InfoIndexPostModel.needSelectInfo()) {
            selectorPending = true;
            showInfoSelector();
            AccountManager.getPreferences().edit().putInt("gendertype", -1).apply();
        } else {
            // When age is neither chosen nor yet queried, the server is asked. After an answer of
            // has_age -1, a later launch takes the else-if branch: it marks age as chosen and
            // shows the selector preset with the account's gender.
            boolean selectAge=AccountManager.getPreferences().getBoolean("ageselected",false);
            boolean loadAgeType=AccountManager.getPreferences().getBoolean("loadagetype",false);
            if (!selectAge&&!loadAgeType){
                // 向服务端查询是否已有年龄信息
                ApiClient.create(MemberService.class).checkAge(new EmptyJson())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<JSONObject>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed query leaves loadagetype false, so the next launch asks
                                // again.
                                e.printStackTrace();
                                ToastUtil.showError(e);
                            }

                            @Override
                            public void onNext(JSONObject jsonObject) {
                                // Any answer marks the query as done. has_age 1 records the age as
                                // chosen, -1 records that the selector is required, and other
                                // values change nothing more.
                                AccountManager.getPreferences().edit().putBoolean("loadagetype",true).apply();
                                int has_age=jsonObject.optInt("has_age");
                                if (has_age==1){
                                    AccountManager.getPreferences().edit().putBoolean("ageselected", true).apply();
                                }
                                 if (has_age==-1){
                                     AccountManager.getPreferences().edit().putBoolean("requireageselected", true).apply();

                                }
                            }
                        });
            }else if (AccountManager.getPreferences().getBoolean("requireageselected", false)){
                AccountManager.getPreferences().edit().putBoolean("ageselected", true).apply();
                selectorPending = true;
                showInfoSelectorWithGender();
            }
        }

        // The inherited infoSelectorShowing flag mirrors the decision. The adapter's
        // refreshIndexFragment override clears it again.
        infoSelectorShowing = selectorPending;

        // Runs only after both flags are set.
        super.onCreate(savedInstanceState);
    }

    /**
     * Adds the overlay to the content view of the parent activity's window. When the overlay
     * dismisses, the index page reloads; pagerAdapter is read only in that later callback.
     */
    private void showInfoSelector() {
        View container = ((HomePageActivity) this).getParent().getWindow().getDecorView();

        InfoSelectorView selectorView = new InfoSelectorView(HomePageActivity.this);
        selectorView.setOnInfoChangedListener(
                new InfoSelectorView.OnInfoChangedListener() {
                    @Override
                    public void onDismissing() {
                        pagerAdapter.refreshIndexFragment();
                    }
                });

        ViewGroup root = container.findViewById(android.R.id.content);
        if (root != null) root.addView(selectorView);
    }

    /**
     * Same as showInfoSelector, but the selector starts with the gender from the current account's
     * member info.
     */
    private void showInfoSelectorWithGender() {
        View container = ((HomePageActivity) this).getParent().getWindow().getDecorView();

        InfoSelectorView selectorView = new InfoSelectorView(HomePageActivity.this, AccountManager.getAccount().getMemberInfo().gender);
        selectorView.setOnInfoChangedListener(
                new InfoSelectorView.OnInfoChangedListener() {
                    @Override
                    public void onDismissing() {
                        pagerAdapter.refreshIndexFragment();
                    }
                });

        ViewGroup root = container.findViewById(android.R.id.content);
        if (root != null) root.addView(selectorView);
    }

    /**
     * 设置首页Tab相关
     */
    private void setupTabs() {
        // Turns the interaction tab on only when the zuiyou_home_tab config exists with
        // index_interaction_enable 1. The same list is then given to both the indicator and the
        // pager, so tab positions match.
        if (tabManager == null) tabManager = new HomeTabProvider();

        List<NavigatorTag> tabs = tabManager.getTags();

        //添加互动Tab的判断条件
        ABIndexInteraction dtClass = DiagnosisManager.getConfig("zuiyou_home_tab", ABIndexInteraction.class);
        boolean isInterAction = dtClass != null && 1 == dtClass.index_interaction_enable;
        if (isInterAction) {
            tabManager.enableInteractionTab();
        } else {
            tabManager.disableInteractionTab();
        }


        // An offscreen limit equal to the tab count keeps every page alive. With no tabs, the
        // limit of 4 from initData stays.
        if (tabs.size() > 0) {
            mViewPager.setOffscreenPageLimit(tabs.size());
        }


        TabNavigator navigator = (TabNavigator) magicIndicator.getNavigator();
        navigator.setAdjustMode(true);

        indicatorAdapter.setData(tabs);
        pagerAdapter.updateTags(tabs);
    }

    /**
     * Rebinds and resyncs the indicator on each resume. The page listener added here is removed in
     * onPause, so page events arrive only while the activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (indicatorAdapter != null) {
            indicatorAdapter.bindViewPager(mViewPager);
        }
        if (magicIndicator != null) {
            magicIndicator.onPageSelected(mViewPager.getCurrentItem());
        }
        mViewPager.addOnPageChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mViewPager.removeOnPageChangeListener(this);
    }


    @Override
    public void onDestroy() {
        // The adapter's tags and fragment list are cleared before super.onDestroy. The view pool
        // is cleared afterwards.
        pagerAdapter.onDestroy();
        super.onDestroy();

        if (poolHolder != null) {
            poolHolder.clear();
            poolHolder = null;
        }
    }

    @Override
    public boolean isImmersiveSupported() {
        return false;
    }

    @Override
    public void getViews() {
        super.getViews();
        BaseActivity2.adjustHeader(findViewById(R.id.header));
        this.searchView = findViewById(R.id.ivSearch);
        this.magicIndicator = findViewById(R.id.indicator);
        View mRefreshView = findViewById(R.id.home_refresh_view);
        this.mViewPager = findViewById(R.id.viewpager);
        // Posts a TabRefreshEvent for the current page's tag, then a RefreshEvent(false). Nothing
        // is posted when the current position has no tag.
        mRefreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == pagerAdapter || null == mViewPager)
                    return;
                NavigatorTag tag = pagerAdapter.getTagAt(mViewPager.getCurrentItem());
                if (null != tag) {
                    EventBus.getDefault().post(new TabRefreshEvent("homebutton", tag));
                    RefreshEvent refreshEvent = new RefreshEvent(false);
                    EventBus.getDefault().post(refreshEvent);
                }
            }
        });
    }

    @Override
    public void initData() {
        // The flag is reset before the toast, so the notice shows once each time the flag is set.
        if (AccountManager.getPreferences().getBoolean("AccountDestroyed", false)) {
            AccountManager.getPreferences().edit().putBoolean("AccountDestroyed", false).apply();
            ToastUtil.show("该账号已注销，请更换账号");
        }
        TabNavigator navigator = new TabNavigator(this);
        navigator.setSmoothScroll(false);
        navigator.setSpace(INDICATOR_SPACING);

        navigator.setAdapter(indicatorAdapter);
        navigator.setIsNeedMargin(false);
        magicIndicator.setNavigator(navigator);

        tabManager = new HomeTabProvider();
        List<NavigatorTag> tabs = tabManager.getTags();

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(HomePageActivity.this, "homepage");
            }
        });

        // Starting value. setupTabs raises it to the tab count when tabs exist.
        mViewPager.setOffscreenPageLimit(4);

        // This override clears infoSelectorShowing whenever the index page is refreshed, which is
        // what the selector's dismiss callback does.
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), tabs) {
            @Override
            public void refreshIndexFragment() {
                super.refreshIndexFragment();
                infoSelectorShowing = false;
            }
        };

        setupTabs();

        // createFragment reads alternateMode when pages are built, so it is set before the adapter
        // is attached.
        pagerAdapter.setAlternateMode(selectorPending);

        mViewPager.setAdapter(pagerAdapter);
        // Opens on the second tab. The page listener is only added in onResume, so the indicator
        // and onPageSelected are called by hand here; that syncs the indicator, stops voice
        // playback and logs the first view.
        mViewPager.setCurrentItem(1, false);

        magicIndicator.onPageSelected(1);
        onPageSelected(1);

        waveHelper = new YoungModeDialog(this, 3);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled. Request code 5 posts a ResultRefreshEvent.
        if (indicatorAdapter == null || Activity.RESULT_OK != resultCode) return;
        if (5 == requestCode) {
            EventBus.getDefault().post(new ResultRefreshEvent());
        } else if (7 == requestCode) {
            pagerAdapter.getCount();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {

        // Each start for result is reported to ActivityStartTracker before it is launched.
        ActivityStartTracker.getInstance().trackStart(this, intent, requestCode);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (magicIndicator != null) magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (magicIndicator != null) magicIndicator.onPageScrollStateChanged(state);
    }

    /**
     * Switching pages releases any voice still playing and logs a view/navigator event with the
     * new tab's ename.
     */
    @Override
    public void onPageSelected(int position) {
        if (magicIndicator != null) magicIndicator.onPageSelected(position);
        if (VoicePlayer.getInstance().isPlaying()) {
            VoicePlayer.getInstance().release();
        }
        trackNavigatorView();
    }

    private void trackNavigatorView() {
        NavigatorTag navigatorTag = getCurrentTag();
        if (navigatorTag != null) {
            Map<String, Object> loads = new HashMap<>();
            loads.put("ename", navigatorTag.ename);
            EventTracker.trackContextEvent(this, "view", "navigator", null, loads);
        }
    }

    /**
     * Redraws the indicator and pager for the new mode, unless the activity is finishing.
     */
    @Override
    public void onNightModeChanged(boolean mode) {
        super.onNightModeChanged(mode);

        if (indicatorAdapter != null && !isFinishing()) {
            indicatorAdapter.notifyDataSetChanged();
        }
        if (pagerAdapter != null && !isFinishing()) {
            pagerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only a HomeRefreshEvent whose tag is "首页" triggers a TabRefreshEvent for the current tab.
     * Unlike the refresh button, no RefreshEvent follows.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshByEvent(HomeRefreshEvent refreshEvent) {

        if (null == pagerAdapter || mViewPager == null)
            return;
        if (refreshEvent != null && refreshEvent.tag.equals("首页")) {
            NavigatorTag tag = getCurrentTag();
            if (null != tag) {
                EventBus.getDefault().post(new TabRefreshEvent("homebutton", tag));
            }
        }
    }

    /**
     * Reads through the indicator adapter, which setupTabs fills with the same list as the pager.
     */
    public NavigatorTag getCurrentTag() {
        if (mViewPager != null) {
            int index = mViewPager.getCurrentItem();
            NavigatorTag tag = indicatorAdapter.getTagAt(index);
            return tag;
        }
        return null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tab_home;
    }

    /**
     * Keeps its own list of tags, so later changes to the caller's list don't reach it until
     * updateTags is called. Page i is built from tags[i].
     */
    static class TabPagerAdapter extends BaseFragmentPagerAdapter {

        ArrayList<NavigatorTag> tags = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm, List<NavigatorTag> tags) {
            super(fm);

            this.tags.clear();
            this.tags.addAll(tags);
        }

        public void updateTags(List<NavigatorTag> tags) {
            this.tags.clear();
            this.tags.addAll(tags);

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Fragment getItem(int position) {
            return createFragment(tags.get(position));
        }

        /**
         * Returns null for any index outside the list, such as -1, or once onDestroy has emptied
         * it.
         */
        public NavigatorTag getTagAt(int index) {
            if (tags != null && index >= 0 && index < tags.size()) {
                return tags.get(index);
            }
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        /**
         * Matches ename ignoring case. Only index, follow-topic and index-interaction pages
         * receive alternateMode. Any other ename, except index-topic, gets an IndexPostFragment
         * with false.
         */
        public Fragment createFragment(NavigatorTag tag) {
            if ("index-topic".equalsIgnoreCase(tag.ename)) {
                return TopicIndexFragment.newInstance(tag);
            } else if ("follow-topic".equalsIgnoreCase(tag.ename)) {
                return FeedMainFragment.newInstance(tag, alternateMode);
            } else if ("index-interaction".equalsIgnoreCase(tag.ename)) {
                return IndexInteractionFragment.newInstance(tag, alternateMode);
            } else if ("index".equalsIgnoreCase(tag.ename)) {
                return IndexPostFragment.newInstance(tag, alternateMode);
            } else {
                return IndexPostFragment.newInstance(tag, false);
            }
        }

        @Override
        public Parcelable saveState() {
            return super.saveState();
        }

        /**
         * Restores with the adapter's own class loader and swallows any exception, so a failed
         * restore does not stop the activity.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            try {
                super.restoreState(state, getClass().getClassLoader());
            } catch (Exception ignore) {
            }
        }

        private boolean alternateMode;

        public void setAlternateMode(boolean alternateMode) {
            this.alternateMode = alternateMode;
        }

        /**
         * Refreshes the first IndexPostFragment whose tag ename is exactly "index", and then
         * stops. This match is case-sensitive, unlike createFragment. With no match, it does
         * nothing.
         */
        public void refreshIndexFragment() {
            for (int i = 0; i < getFragments().size(); i++) {
                Fragment frag = (Fragment) getFragments().get(i);
                if (frag instanceof IndexPostFragment) {
                    IndexPostFragment ds = (IndexPostFragment) frag;
                    if (null != ds.getNavigatorTag() && null != ds.getNavigatorTag().ename && "index".equals(ds.getNavigatorTag().ename)) {
                        ds.refreshData();
                        return;
                    }
                }
            }
        }

        public void onDestroy() {
            tags.clear();
            getFragments().clear();
            refreshIndexFragment();
        }
    }


}

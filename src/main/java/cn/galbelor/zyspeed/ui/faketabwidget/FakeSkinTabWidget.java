/*
 * Draws a five-tab bottom bar that takes its background from the skin library and plays zipped
 * icon animations when a tab is selected. The constructor inflates the layout and builds one
 * TabHolder per tab into tabHolders by index, and resetTabs then puts every tab in its unselected
 * icon and label. The select methods mark a tab's label as selected and stream its animation zip
 * from assets, and the refreshing methods swap the home or topic icon and label. Badge and
 * click-forwarding methods address tabs by index 0 to 4, in the same order as tabNames.
 */
package cn.galbelor.zyspeed.ui.faketabwidget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.widget.text.BadgeTextView;
import cn.galbelor.zyspeed.widget.AnimationTabImageView;

import java.io.IOException;
import java.util.HashMap;
import java.util.zip.ZipInputStream;

import unnamed.ResourceHelper;
import skin.support.widget.SkinCompatSupportable;
import skin.support.widget.SkinCompatBackgroundHelper;

public class FakeSkinTabWidget extends RelativeLayout implements SkinCompatSupportable {

    /**
     * These names serve both as label text and as keys into tabAnimPaths.
     */
    public static final String homeTabName = "首页";
    public static final String topicTabName = "话题";
    private ViewGroup homeItem = null;
    private ViewGroup emotionItem = null;
    private ViewGroup publishItem = null;
    private ViewGroup msgItem = null;
    private ViewGroup meItem = null;
    private String currentTab = homeTabName;

    /**
     * Shared by all instances and filled once by the static block; it maps a tab name to its
     * animation zip in assets. There is no entry for the publish tab, and the key "刷新" holds the
     * refresh animation used by the home and topic tabs.
     */
    private static final HashMap<String, String> tabAnimPaths = new HashMap<>();

    private static final String[] tabNames = {homeTabName, topicTabName, "发帖", "消息", "我的"};

    /**
     * Created in the constructor; the null checks in setBackgroundResource and applySkin cover any
     * call made before it exists.
     */
    private SkinCompatBackgroundHelper skinDelegate;

    /**
     * Groups the subviews of one tab, found by id inside that tab's item layout.
     */
    private static class TabHolder {
        View container;
        RelativeLayout iconWrap;
        AnimationTabImageView icon;
        TextView textView;
        BadgeTextView crumb;
    }

    /**
     * Five slots, each filled by initTab at the index of its tab in tabNames.
     */
    private TabHolder[] tabHolders = new TabHolder[5];

    public FakeSkinTabWidget(Context context) {
        this(context, null);
    }

    public FakeSkinTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The skin helper is created and loaded before initViews, so background calls made during
     * inflation can reach it.
     */
    public FakeSkinTabWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        skinDelegate = new SkinCompatBackgroundHelper(this);
        skinDelegate.loadFromAttributes(attrs, defStyle);
        initViews();
    }

    static {
        tabAnimPaths.put(homeTabName, "anim/maintab/tab_hp.zip");
        tabAnimPaths.put(topicTabName, "anim/maintab/tab_trend.zip");
        tabAnimPaths.put("消息", "anim/maintab/tab_msg.zip");
        tabAnimPaths.put("我的", "anim/maintab/tab_me.zip");
        tabAnimPaths.put("刷新", "anim/maintab/tab_refresh.zip");
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.view_fake_skin_tabwidget, this);
        homeItem = (ViewGroup) findViewById(R.id.home_item);
        emotionItem = (ViewGroup) findViewById(R.id.emotion_item);
        publishItem = (ViewGroup) findViewById(R.id.publish_item);
        msgItem = (ViewGroup) findViewById(R.id.msg_item);
        meItem = (ViewGroup) findViewById(R.id.me_item);

        initTab(0, tabNames[0], homeItem, homeTabName);
        initTab(1, tabNames[1], emotionItem, topicTabName);
        initTab(2, tabNames[2], publishItem, "发帖");
        initTab(3, tabNames[3], msgItem, "消息");
        initTab(4, tabNames[4], meItem, "我的");

        // resetTabs reads all five holders, so it has to run after every initTab call.
        resetTabs();
    }

    private void initTab(int index, String tabName, ViewGroup tabItem, String tabPath) {
        TabHolder holder = new TabHolder();
        holder.container = tabItem;
        holder.iconWrap = (RelativeLayout) tabItem.findViewById(R.id.icon_wrap);
        holder.icon = (AnimationTabImageView) tabItem.findViewById(R.id.iconTabItem);
        holder.textView = (TextView) tabItem.findViewById(R.id.textTabItem);
        holder.crumb = (BadgeTextView) tabItem.findViewById(R.id.crumb);
        holder.icon.setAnimationListener(new AnimationTabImageView.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                currentTab.equalsIgnoreCase(tabName);
            }
        });
        tabHolders[index] = holder;
    }

    public AnimationTabImageView getPublishImageView() {
        return tabHolders[2].icon;
    }

    /**
     * The publish tab at index 2 only gets its icon set and cleared; its text view is never
     * written here.
     */
    public void resetTabs() {
        tabHolders[0].icon.setImageResource(R.drawable.vip_ic_bot_tab_home);
        tabHolders[0].textView.setText("首页");
        tabHolders[1].icon.setImageResource(R.drawable.vip_ic_bot_tab_discovery);
        tabHolders[1].textView.setText("话题");
        tabHolders[2].icon.setImageResource(R.drawable.vip_ic_bot_tab_publish);
        tabHolders[3].icon.setImageResource(R.drawable.vip_ic_bot_tab_msg);
        tabHolders[3].textView.setText("消息");
        tabHolders[4].icon.setImageResource(R.drawable.vip_ic_bot_tab_me);
        tabHolders[4].textView.setText("我的");

        // Clears the selection that the select methods set, so no tab looks chosen afterwards.
        tabHolders[0].icon.setSelected(false);
        tabHolders[0].textView.setSelected(false);
        tabHolders[1].icon.setSelected(false);
        tabHolders[1].textView.setSelected(false);
        tabHolders[2].icon.setSelected(false);
        tabHolders[3].icon.setSelected(false);
        tabHolders[3].textView.setSelected(false);
        tabHolders[4].icon.setSelected(false);
        tabHolders[4].textView.setSelected(false);
    }

    /**
     * Finds the zip path for key, resolves it through ResourceHelper, opens it from assets as a
     * ZipInputStream and passes the stream to the icon to play.
     */
    private void loadTabAnimation(int index, String key) {
        if (tabHolders == null || tabHolders[index].icon == null) {
            return;
        }
        ZipInputStream inputStream = null;
        try {
            String assetPath = ResourceHelper.getInstance().getAssetPath(tabAnimPaths.get(key));
            inputStream = new ZipInputStream(ResourceHelper.getInstance().getContext().getAssets().open(assetPath));
            tabHolders[index].icon.playAnimation(inputStream, null);
        } catch (Exception e) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        } finally {
        }
    }


    /**
     * Selecting does not clear the other tabs; resetTabs does that.
     */
    public void selectHomeTab() {
        if (tabHolders[0] == null) {
            return;
        }
        tabHolders[0].textView.setSelected(true);
        tabHolders[0].textView.setText(homeTabName);
        loadTabAnimation(0, homeTabName);
    }

    public void selectTopicTab() {
        if (tabHolders[1] == null) {
            return;
        }
        tabHolders[1].textView.setText(topicTabName);
        tabHolders[1].textView.setSelected(true);
        loadTabAnimation(1, topicTabName);
    }

    public void selectMsgTab() {
        if (tabHolders[3] == null) {
            return;
        }
        tabHolders[3].textView.setText("消息");
        tabHolders[3].textView.setSelected(true);
        loadTabAnimation(3, "消息");
    }

    public void selectMeTab() {
        if (tabHolders[4] == null) {
            return;
        }
        // Selecting the me tab also hides its badge.
        tabHolders[4].crumb.setVisibility(View.GONE);
        tabHolders[4].textView.setText("我的");
        tabHolders[4].textView.setSelected(true);
        loadTabAnimation(4, "我的");
    }

    /**
     * When refreshing, the home icon becomes the refresh drawable and the label "刷新". Passing
     * false restores the selected home icon, not the unselected one that resetTabs uses.
     */
    public void setHomeRefreshing(boolean refreshing) {
        if (tabHolders[0] != null) {
            int imageResource = refreshing ? R.drawable.vip_ic_bot_tab_refresh : R.drawable.vip_ic_bot_tab_home_selected;
            tabHolders[0].icon.setImageResource(imageResource);
            tabHolders[0].textView.setText(refreshing ? "刷新" : homeTabName);
        }
    }

    public void setTopicRefreshing(boolean refreshing) {
        if (tabHolders[1] != null) {
            int imageResource = refreshing ? R.drawable.vip_ic_bot_tab_refresh : R.drawable.vip_ic_bot_tab_discovery_selected;
            tabHolders[1].icon.setImageResource(imageResource);
            tabHolders[1].textView.setText(refreshing ? "刷新" : topicTabName);
        }
    }

    /**
     * Plays the shared refresh zip on the home icon; playTopicRefreshAnim does the same for index
     * 1.
     */
    public void playHomeRefreshAnim() {
        if (tabHolders[0] == null) {
            return;
        }
        loadTabAnimation(0, "刷新");
    }

    public void playTopicRefreshAnim() {
        if (tabHolders[1] == null) {
            return;
        }
        loadTabAnimation(1, "刷新");
    }

    /**
     * Out-of-range indexes return false. isShown also needs every ancestor to be visible, so a
     * hidden bar reports false.
     */
    public boolean isCrumbShown(int tabIndex) {
        if (tabIndex < 0 || tabIndex > 4) {
            return false;
        }
        if (tabHolders[tabIndex] == null) {
            return false;
        }
        return !(tabHolders[tabIndex].crumb == null) && tabHolders[tabIndex].crumb.isShown();
    }

    /**
     * A count above zero shows the badge: a plain dot when withAnim is set, otherwise the number.
     * A count of zero or less hides it. For example, setCrumb(3, 5, false) shows 5 on the messages
     * tab.
     */
    public void setCrumb(int tabIndex, int count, boolean withAnim) {
        if (tabIndex < 0 || tabIndex > 4) {
            return;
        }
        if (tabHolders[tabIndex] == null) {
            return;
        }
        if (count > 0) {
            if (withAnim) {
                tabHolders[tabIndex].crumb.showBadgeDot();
            } else {
                tabHolders[tabIndex].crumb.setBadgeCount(count);
            }
            tabHolders[tabIndex].crumb.setVisibility(View.VISIBLE);
        } else {
            tabHolders[tabIndex].crumb.setVisibility(View.GONE);
        }

    }

    /**
     * Unlike setCrumb, the index is not range-checked, so callers must pass 0 to 4.
     */
    public void setTabClickProxy(int index, final View proxy) {
        if (proxy == null || tabHolders[index] == null) {
            return;
        }
        // A tap on the whole tab item is replayed as a click on the proxy, so the proxy's own
        // listener does the handling.
        tabHolders[index].container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                proxy.performClick();
            }
        });
    }

    /**
     * Telling the skin helper about the resource lets a later applySkin load the skinned version
     * of the same background.
     */
    @Override
    public void setBackgroundResource(int resourceId) {
        super.setBackgroundResource(resourceId);
        if (skinDelegate != null) {
            skinDelegate.onSetBackgroundResource(resourceId);
        }
    }

    /**
     * The skin library calls this when the skin changes, and it reloads the background through the
     * helper.
     */
    @Override
    public void applySkin() {
        if (skinDelegate != null) {
            skinDelegate.applySkin();
        }
    }
}

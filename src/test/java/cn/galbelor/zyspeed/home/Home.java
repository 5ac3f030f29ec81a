/*
 * Launches MainActivity once the app configs have arrived and exposes the home page inside it: its
 * activity, its ViewPager, and helpers that read tab titles, the current page and list, and the
 * posts a list holds. The gesture helpers send touch events or scrolls and then call idle, so
 * callers see the results of queued main-thread work. A Home must be built while the server rule
 * is running, because the constructor waits on the configs.
 */
package cn.galbelor.zyspeed.home;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ui.home.HomePageActivity;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.widget.indicator.MagicIndicator;

import com.izuiyou.gemini.entity.ABIndexInteraction;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import cn.galbelor.zyspeed.ServerRule;
import unnamed.AppConfigManager;
import unnamed.DiagnosisManager;
import unnamed.DialogHost;
import unnamed.TabTitleTextView;
import unnamed.TabTitleView;

/**
 * Starts the main screen as the app does once its configs are in, and finds the home page's
 * parts.
 */
public class Home {
    /**
     * Kept so tests can pause, stop and destroy the screen before launching another.
     */
    final ActivityController<MainActivity> controller;
    final MainActivity main;
    final HomePageActivity home;
    final ViewPager pager;

    public Home() throws Exception {
        // Polls until both the navigator tags and the home tab config are non-null, so the
        // activity is never set up before them.
        ServerRule.waitFor(() -> AppConfigManager.getInstance().getNavigatorTags() != null
                && DiagnosisManager.getConfig("zuiyou_home_tab", ABIndexInteraction.class) != null);
        // setup takes the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // The home page's window is a root of its own inside the main screen's content.
        View homeWindow = ((ViewGroup) main.findViewById(R.id.main_tab_content)).getChildAt(0);
        // DialogHost.getActivity turns the viewpager's context into the activity that owns it; the
        // cast fails if that is not a HomePageActivity.
        home = (HomePageActivity) DialogHost.getActivity(homeWindow.findViewById(R.id.viewpager).getContext());
        pager = (ViewPager) home.findViewById(R.id.viewpager);
        // Lets the first queued work run before any test looks at the pager.
        idle();
    }

    public static void idle() throws Exception {
        // Passes a condition that holds at once through ServerRule.waitFor, then runs every task
        // queued on the main looper.
        ServerRule.waitFor(() -> true);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    List<String> tabTitles() {
        List<String> titles = new ArrayList<>();
        // Titles come from the indicator's navigator in strip order, and each must be a TextView
        // for the cast.
        for (TabTitleView title : ((MagicIndicator) home.findViewById(R.id.indicator)).getNavigator().getTitles()) {
            titles.add(((TextView) title).getText().toString());
        }
        return titles;
    }

    /**
     * The index counts from 0 in the navigator's title order, so 1 is the second tab.
     */
    public TabTitleTextView tab(int index) {
        return (TabTitleTextView) ((MagicIndicator) home.findViewById(R.id.indicator)).getNavigator().getTitles().get(index);
    }

    /** The list of the pager's current page. */
    public RecyclerView currentList() {
        View page = currentPage();
        return (RecyclerView) page.findViewById(R.id.recycler_view);
    }

    View currentPage() {
        // The current page is the non-decor child whose left edge equals the pager's scroll
        // offset: with pages W wide, item 2 is the child at left 2W when the scroll is 2W. If no
        // child lines up, for example mid-scroll, an AssertionError is thrown.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            ViewPager.LayoutParams params = (ViewPager.LayoutParams) child.getLayoutParams();
            if (!params.isDecor && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no current page");
    }

    /** The texts of the posts an index feed holds. */
    static List<String> feedTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        // Reads the adapter's data, so posts whose rows are not laid out count too; every post is
        // cast to PostDataBean.
        for (unnamed.PostVisitable post : ((unnamed.IndexPostAdapter) list.getAdapter()).getPosts()) {
            texts.add(((cn.galbelor.zyspeed.ui.topic.data.PostDataBean) post).postContent);
        }
        return texts;
    }

    /** The texts of the list's rows that are posts and laid out. */
    static List<String> postTexts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows without a post_content view, such as headers, are skipped.
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.post_content);
            if (content != null) {
                texts.add(content.getText().toString());
            }
        }
        return texts;
    }

    /** A finger pulling the view's content down by 400 pixels and letting go. */
    static void pull(View view) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        // Down at y 10, twenty moves from 30 to 410 in steps of 20, and up at 410 half a second
        // after the down: 400 pixels in all.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + y, android.view.MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 500, android.view.MotionEvent.ACTION_UP, 100, 410, 0));
        idle();
    }

    /** A finger scrolling the list to its end. */
    static void scrollToEnd(RecyclerView list) throws Exception {
        // 100000 pixels is far past the end of any list here, and RecyclerView stops scrolling at
        // its end.
        list.scrollBy(0, 100000);
        idle();
    }

    static Activity activityOf(View view) {
        return DialogHost.getActivity(view.getContext());
    }
}

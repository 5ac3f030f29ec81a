/*
 * Test helper that reaches SearchActivity the way a user does. It waits until the navigator tags
 * and the home tab config are available, builds MainActivity, finds the home page through the
 * first tab's view pager and taps its search button. The started intent is taken from the
 * application's shadow, because the start comes from the home page. Tab lists are found by
 * fragment class and laid out at a fixed size before they are read, so rows are present for texts
 * and row.
 */
package cn.galbelor.zyspeed.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.home.HomePageActivity;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.search.ui.SearchActivity;
import cn.galbelor.zyspeed.ui.widget.indicator.MagicIndicator;

import com.izuiyou.gemini.entity.ABIndexInteraction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.AppConfigManager;
import unnamed.DiagnosisManager;
import unnamed.DialogHost;

import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the search screen as a user does, from the home page's search button, and reads its
 * tabs.
 */
class Search {
    /**
     * Tab positions, used both by showTab and by list to choose the fragment class.
     */
    static final int TOPICS = 0;
    static final int POSTS = 1;
    static final int USERS = 2;

    final ActivityController<SearchActivity> controller;
    final SearchActivity activity;

    Search() throws Exception {
        AccountManager.getPreferences().edit().putBoolean("ageselected", true).commit();
        // Building MainActivity waits until both config values are available.
        ServerRule.waitFor(() -> AppConfigManager.getInstance().getNavigatorTags() != null
                && DiagnosisManager.getConfig("zuiyou_home_tab", ABIndexInteraction.class) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first child of the tab content holds the home page's views.
        View homeWindow = ((ViewGroup) main.findViewById(R.id.main_tab_content)).getChildAt(0);
        HomePageActivity home = (HomePageActivity) DialogHost.getActivity(homeWindow.findViewById(R.id.viewpager).getContext());
        idle();
        home.findViewById(R.id.ivSearch).performClick();
        // Read from the application rather than the main activity, since the start came from the
        // home page.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        controller = Robolectric.buildActivity(SearchActivity.class, intent).setup();
        activity = controller.get();
        idle();
    }

    /**
     * Waits on the rule, drains the main looper, then waits again after the drained callbacks have
     * run.
     */
    static void idle() throws Exception {
        ServerRule.waitFor(() -> true);
        ShadowLooper.idleMainLooper();
        ServerRule.waitFor(() -> true);
    }

    EditText input() {
        return (EditText) activity.findViewById(R.id.search_input);
    }

    /**
     * Types by setting the text, then idles so any search the change starts has run.
     */
    void type(String text) throws Exception {
        input().setText(text);
        idle();
    }

    /**
     * Taps the indicator title at that index, as a user switches tabs.
     */
    void showTab(int index) throws Exception {
        MagicIndicator indicator = (MagicIndicator) activity.findViewById(R.id.indicator);
        ((View) indicator.getNavigator().getTitles().get(index)).performClick();
        idle();
    }

    /** The list of the tab at that position (a fragment of the pager). */
    RecyclerView list(int index) {
        // Any index other than TOPICS or POSTS gives the member fragment.
        Class<?> type = index == TOPICS ? cn.galbelor.zyspeed.ui.search.ui.SearchTopicFragment.class
                : index == POSTS ? cn.galbelor.zyspeed.ui.search.ui.SearchPostFragment.class
                : cn.galbelor.zyspeed.ui.search.ui.SearchMemberFragment.class;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            // Only a fragment whose view exists has a list to read.
            if (type.isInstance(fragment) && fragment.getView() != null) {
                RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.recycler);
                // Measures and lays out at 720 by 4000 so rows are bound before they are read.
                list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 720, 4000);
                return list;
            }
        }
        // Thrown when no fragment of that class has a view yet.
        throw new AssertionError("no list for tab " + index);
    }

    /** The texts of the views with that id in the list's rows, top to bottom. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Hidden views are left out.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /** The row of the list whose view with that id shows the text. */
    static View row(RecyclerView list, int id, String text) {
        // Finds the first row, top to bottom, whose view shows exactly that text; throws if there
        // is none.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row showing " + text);
    }
}

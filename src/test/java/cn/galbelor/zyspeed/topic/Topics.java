/*
 * Shared helpers for the topic tests in this package. openFromFeed signs a member in, starts
 * MainActivity, finds the post whose content is FEED_POST in the home pager and taps its head
 * description to reach the topic detail. start checks an intent's target and builds its activity;
 * text, texts and row read views that are laid out. The class keeps no state, but every helper
 * depends on the server run by the calling test's ServerRule.
 */
package cn.galbelor.zyspeed.topic;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.topic.TopicDetailActivity;

import com.izuiyou.gemini.entity.ABIndexInteraction;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import unnamed.AccountManager;
import unnamed.AppConfigManager;
import unnamed.DiagnosisManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches a topic as a member does: starts the main screen signed in, waits for the home feed
 * and taps the topic of its newest post (member 1003's, in topic 1); and starts the screens the app asks
 * for.
 */
final class Topics {
    /**
     * Must equal the content of a post the server puts in the home feed; feedPost looks for this
     * exact text.
     */
    static final String FEED_POST = "今天的晚霞好看吗";

    static TopicDetailActivity openFromFeed(long mid) throws Exception {
        // Same sign-in as the square tests: member id and ageselected written with a synchronous
        // commit.
        AccountManager.getPreferences().edit().putLong("account_mid", mid).putBoolean("ageselected", true).commit();
        // Waits for the navigator tags and the home tab config to be non-null, so MainActivity
        // starts with both in place.
        ServerRule.waitFor(() -> AppConfigManager.getInstance().getNavigatorTags() != null
                && DiagnosisManager.getConfig("zuiyou_home_tab", ABIndexInteraction.class) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home window is the first child of main_tab_content.
        View homeWindow = ((ViewGroup) main.findViewById(R.id.main_tab_content)).getChildAt(0);
        final ViewPager pager = (ViewPager) homeWindow.findViewById(R.id.viewpager);
        // A one-element array lets the lambda store the view it finds, since locals captured by a
        // lambda must be effectively final.
        final View[] post = new View[1];
        // Retries feedPost until the post is among the pager's laid-out rows; the assignment
        // inside the condition keeps the view that was found.
        ServerRule.waitFor(() -> (post[0] = feedPost(pager)) != null);
        // Tapping the post's head description starts the post's topic detail.
        post[0].findViewById(R.id.post_head_description).performClick();
        return start(shadowOf(main).getNextStartedActivity(), TopicDetailActivity.class);
    }

    /** Starts the screen the intent names, which must be of the class. */
    static <T extends Activity> T start(Intent intent, Class<T> screen) throws Exception {
        // Fails right away if the app started some other screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // setup drives the activity through create, start and resume, and makes it visible.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Calls waitFor with a condition that is always true, then runs the main looper's queued
     * tasks; tests call this after starting a screen, before reading its views.
     */
    static void idle() throws Exception {
        ServerRule.waitFor(() -> true);
        ShadowLooper.idleMainLooper();
    }

    /** The texts of the views with that id in the list's laid-out rows. */
    static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only children the RecyclerView has laid out are visited, so rows outside the laid-out
        // area are not seen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Rows without the view, views that are not TextViews and views that are not VISIBLE
            // are skipped.
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        // Throws a NullPointerException if nothing has the id, and a ClassCastException if the
        // view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The row of the list whose view with that id shows the text. */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Unlike texts, visibility is not checked here; the first match wins, so a name shown
            // twice resolves to the upper row.
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    private static View feedPost(ViewPager pager) {
        // Each pager child is a page; pages without a recycler_view are skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = (RecyclerView) pager.getChildAt(i).findViewById(R.id.recycler_view);
            if (list == null) {
                continue;
            }
            for (int j = 0; j < list.getChildCount(); j++) {
                TextView content = (TextView) list.getChildAt(j).findViewById(R.id.post_content);
                // contentEquals compares the characters of the CharSequence, so styled text still
                // matches.
                if (content != null && FEED_POST.contentEquals(content.getText())) {
                    return list.getChildAt(j);
                }
            }
        }
        // Null tells the waiting caller to try again.
        return null;
    }
}

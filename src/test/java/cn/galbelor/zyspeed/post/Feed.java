/*
 * Gives the post tests one signed-in main screen and the helpers to walk its views. The
 * constructor waits for the server-fed configuration, builds MainActivity, reaches the
 * HomePageActivity through the first tab's window and waits for a known post to be laid out; list,
 * post and texts then read the pager's current page. The static helpers search view trees by exact
 * shown text, tap sheet options and pick up the screens the app starts, with idle and pass
 * draining the main looper between steps.
 */
package cn.galbelor.zyspeed.post;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.home.HomePageActivity;
import cn.galbelor.zyspeed.ui.home.MainActivity;
import cn.galbelor.zyspeed.ui.topic.data.PostDataBean;

import com.izuiyou.gemini.entity.ABIndexInteraction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AccountManager;
import unnamed.AppConfigManager;
import unnamed.DiagnosisManager;
import unnamed.DialogHost;
import unnamed.IndexPostAdapter;
import unnamed.PostVisitable;
import unnamed.ShareBottomSheet;

import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen with the home page's "推荐" feed, as a member signed in sees it, and the ways a
 * finger reaches the posts, their sheets and the screens they open.
 */
class Feed {
    final MainActivity main;
    final HomePageActivity home;
    private final ViewPager pager;

    /**
     * Signs in as mid (0: a guest) before the app shows anything.
     */
    static void signIn(long mid) {
        // commit writes synchronously, so a MainActivity built right after reads this mid; the
        // gender and ageselected keys are set with every sign-in.
        AccountManager.getPreferences().edit().putLong("account_mid", mid).putInt("account_gender", 2)
                .putBoolean("ageselected", true).commit();
    }

    Feed() throws Exception {
        // Until both lookups are non-null the activity is not built, so its setup never runs
        // before this configuration has loaded.
        ServerRule.waitFor(() -> AppConfigManager.getInstance().getNavigatorTags() != null
                && DiagnosisManager.getConfig("zuiyou_home_tab", ABIndexInteraction.class) != null);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View homeWindow = ((ViewGroup) main.findViewById(R.id.main_tab_content)).getChildAt(0);
        // The home page lives in the first child of the tab content; its context is unwrapped to
        // the HomePageActivity whose pager holds the feed pages.
        home = (HomePageActivity) DialogHost.getActivity(homeWindow.findViewById(R.id.viewpager).getContext());
        pager = (ViewPager) home.findViewById(R.id.viewpager);
        idle();
        // Every test starts from this post, so construction returns only once its row is laid out
        // on the current page.
        ServerRule.waitFor(() -> post("今天的晚霞好看吗") != null);
    }

    /** Runs what is due on the main looper. */
    static void idle() throws Exception {
        // The condition is already met; waitFor is called for whatever it does on a check, then
        // the main looper runs all work that is due.
        ServerRule.waitFor(() -> true);
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass on the main looper, so that animations and delayed work run. */
    static void pass(long millis) throws Exception {
        // Advances the looper clock by millis, running what falls due on the way, then idles as
        // usual; tap passes 1000 for a sheet to slide away.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        idle();
    }

    RecyclerView list() {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            ViewPager.LayoutParams params = (ViewPager.LayoutParams) child.getLayoutParams();
            // The current page is the non-decor child whose left edge equals the pager's scroll:
            // with pages at 0, 360 and 720 px and scrollX 360, the second page is returned.
            if (!params.isDecor && child.getLeft() == pager.getScrollX()) {
                return (RecyclerView) child.findViewById(R.id.recycler_view);
            }
        }
        throw new AssertionError("no current page");
    }

    /** The texts of the posts the feed holds. */
    List<String> texts() {
        List<String> texts = new ArrayList<>();
        // Reads the adapter's data rather than the laid-out rows, so posts out of view count too;
        // every item must be a PostDataBean or the cast throws.
        for (PostVisitable post : ((IndexPostAdapter) list().getAdapter()).getPosts()) {
            texts.add(((PostDataBean) post).postContent);
        }
        return texts;
    }

    /** The laid-out row of the post with that text, or null. */
    View post(String content) {
        RecyclerView list = list();
        // Only laid-out rows are searched and the first exact match wins; rows with no
        // post_content view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.post_content);
            if (text != null && content.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The share sheet over the main screen, or null. */
    ShareBottomSheet sheet() {
        return (ShareBottomSheet) main.findViewById(R.id.sd_bottom_sheet);
    }

    /** The screen the app started last, built and shown. */
    static <T extends Activity> T started(Class<T> type) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity takes the intent off the queue, so each call checks the next
        // start; a null intent or another class fails with the intent in the message.
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + " but " + intent);
        }
        // Built from the app's own intent, so its extras reach the new screen.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The rows of a list that are laid out. */
    static RecyclerView rows(Activity activity) {
        return ((cn.galbelor.zyspeed.widget.recyclerview.PowerRecyclerView) activity.findViewById(R.id.power_recyclerview)).getRecyclerView();
    }

    /** The laid-out row of a list holding a view with that text, or null. */
    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (find(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The option of a sheet with that label. */
    static View option(ViewGroup sheet, String label) {
        View found = find(sheet, label);
        if (found == null) {
            throw new AssertionError("no option " + label);
        }
        // The option's row is the clickable parent of its label.
        View row = found;
        // Climbs from the label to the first view with a click listener; the label itself is
        // returned when it has one.
        while (row != null && !row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The view under root showing that text, or null. */
    static View find(View root, String text) {
        // Pre-order and depth-first: the first shown TextView with exactly this text wins, and a
        // match that is hidden, or under a hidden parent, is passed over.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the option of the sheet and lets the sheet slide away. */
    static void tap(ViewGroup sheet, String label) throws Exception {
        option(sheet, label).performClick();
        // One second of looper time lets the sheet's exit finish, after which sheet() gives null.
        pass(1000);
    }
}

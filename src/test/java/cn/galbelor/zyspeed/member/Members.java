/*
 * Static steps for the member tests, all run on Robolectric's main looper against the class's
 * ServerRule server. A test signs in through account preferences and starts MainActivity once its
 * configs have loaded. It then reaches other screens by clicking and building the intent the app
 * started last with startNext. The row helpers read only laid-out rows, so they see what is on
 * screen, not the adapter's data. follow and fansOf edit and count the server's JSON state
 * directly.
 */
package cn.galbelor.zyspeed.member;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.home.MainActivity;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.izuiyou.gemini.entity.ABIndexInteraction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import apiserver.State;
import unnamed.AccountManager;
import unnamed.AppConfigManager;
import unnamed.DiagnosisManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * The steps the member tests share: signing in, starting the main screen as the app does once its
 * configs are in, tapping a post's author in the home feed, and opening the screens the app asks
 * for.
 */
class Members {

    static void signIn(long mid) {
        // commit writes the preferences at once, so the next activity built reads this member id.
        AccountManager.getPreferences().edit().putLong("account_mid", mid).putBoolean("ageselected", true).commit();
    }

    static MainActivity startMain() throws Exception {
        // MainActivity is built only after both configs are present, so it is set up with the
        // navigator tags and the home tab config rather than without them.
        ServerRule.waitFor(() -> AppConfigManager.getInstance().getNavigatorTags() != null
                && DiagnosisManager.getConfig("zuiyou_home_tab", ABIndexInteraction.class) != null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /**
     * The home page's current feed, once it shows its posts.
     */
    static RecyclerView homeFeed(MainActivity main) throws Exception {
        // The first child of the main tab content is taken as the home window.
        View homeWindow = ((ViewGroup) main.findViewById(R.id.main_tab_content)).getChildAt(0);
        ViewPager pager = (ViewPager) homeWindow.findViewById(R.id.viewpager);
        List<RecyclerView> lists = new ArrayList<>();
        ServerRule.waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                // The current page is the one whose left edge equals the pager's scroll offset,
                // and it counts only once its list has rows. The list goes into a side list
                // because the lambda cannot assign a local.
                if (page.getLeft() == pager.getScrollX() && page.findViewById(R.id.recycler_view) != null) {
                    RecyclerView list = (RecyclerView) page.findViewById(R.id.recycler_view);
                    if (list.getChildCount() > 0) {
                        lists.add(list);
                        return true;
                    }
                }
            }
            return false;
        });
        return lists.get(0);
    }

    /**
     * Taps the author of the feed's first post and opens the profile the app asks for.
     */
    static Activity openFirstAuthor(MainActivity main) throws Exception {
        RecyclerView feed = homeFeed(main);
        // Under Robolectric the tap only records the start intent; startNext builds the activity
        // from it.
        feed.getChildAt(0).findViewById(R.id.post_head_avatar_img).performClick();
        return startNext();
    }

    /**
     * Builds the activity of the intent the app started last.
     */
    static Activity startNext() throws Exception {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call builds the
        // next one; with none pending it returns null and getComponent throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static void idle() throws Exception {
        // A wait on a condition already true gives ServerRule's wait one pass before the main
        // looper is drained.
        ServerRule.waitFor(() -> true);
        ShadowLooper.idleMainLooper();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * The texts of the view with that id in each laid-out row of the list.
     */
    static List<String> rowTexts(RecyclerView list, int id) {
        // Rows without the view are skipped, so an index in the result need not match a row's
        // position.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Returns the first laid-out row whose view with that id shows exactly the text.
     */
    static View rowWithText(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && text.equals(((TextView) view).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails with the text it looked for instead of returning null.
        throw new AssertionError("no row with " + text);
    }

    /** A finger pulling the view's content down by 400 pixels and letting go. */
    static void pull(View view) throws Exception {
        // All events share down time t at x = 100: down at y = 10, moves from 30 to 410 in steps
        // of 20 at times t + y, and the up at t + 500 at y = 410, which is 400 px below the down.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 410; y += 20) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
        idle();
    }

    /** Makes the fan follow the member in the server's state. */
    static void follow(State state, long fan, long member) {
        // The follows array is created on first use, and a member already followed is not added
        // again.
        JsonObject fanObject = state.member(fan);
        if (!fanObject.has("follows")) {
            fanObject.add("follows", new JsonArray());
        }
        JsonArray follows = fanObject.getAsJsonArray("follows");
        if (!follows.contains(new JsonPrimitive(member))) {
            follows.add(member);
        }
    }

    /** How many members follow the member in the server's state. */
    static int fansOf(State state, long member) {
        // Counts members whose follows array holds the id; duplicates within one array still count
        // that member once.
        int count = 0;
        for (JsonElement element : state.array("members")) {
            JsonObject other = element.getAsJsonObject();
            if (other.has("follows") && other.getAsJsonArray("follows").contains(new JsonPrimitive(member))) {
                count++;
            }
        }
        return count;
    }
}

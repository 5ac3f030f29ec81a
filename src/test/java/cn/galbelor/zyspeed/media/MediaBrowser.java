package cn.galbelor.zyspeed.media;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.autoplay.MediaBrowseActivity;
import cn.galbelor.zyspeed.ui.home.MainActivity;

import com.izuiyou.gemini.entity.ABIndexInteraction;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import unnamed.AccountManager;
import unnamed.AppConfigManager;
import unnamed.DiagnosisManager;
import unnamed.MediaPagerAdapter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Reaches the media browser as a user does: the main screen's home feed, a post's image tapped,
 * and the browser started with the intent the feed sent.
 */
class MediaBrowser {
    final ActivityController<MediaBrowseActivity> controller;
    final MediaBrowseActivity activity;
    final ViewPager pager;

    private MediaBrowser(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(MediaBrowseActivity.class, intent).setup();
        activity = controller.get();
        pager = (ViewPager) activity.findViewById(R.id.view_pager);
        idle();
    }

    /**
     * Taps the index-th image of the feed's post with that text, and opens what it starts.
     */
    static MediaBrowser openFromFeed(String postText, int index) throws Exception {
        ServerRule.waitFor(() -> AppConfigManager.getInstance().getNavigatorTags() != null
                && DiagnosisManager.getConfig("zuiyou_home_tab", ABIndexInteraction.class) != null);
        AccountManager.getPreferences().edit().putBoolean("ageselected", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View homeWindow = ((ViewGroup) main.findViewById(R.id.main_tab_content)).getChildAt(0);
        ViewPager tabs = (ViewPager) homeWindow.findViewById(R.id.viewpager);
        idle();
        final RecyclerView list = (RecyclerView) currentPage(tabs).findViewById(R.id.recycler_view);
        // Scrolls down the feed, as a user does, until the post shows.
        ServerRule.waitFor(() -> {
            if (row(list, postText) != null) {
                return true;
            }
            list.scrollBy(0, 200);
            return false;
        });
        View images = row(list, postText).findViewById(R.id.post_images);
        // Cells are a third of the width, three to a row.
        tap(images, index % 3 * images.getWidth() / 3f + 10, index / 3 * images.getWidth() / 3f + 10);
        // A single tap is told once the double-tap time has passed.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent intent = shadowOf(main).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError("the tap opened nothing");
        }
        return new MediaBrowser(intent);
    }

    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            ViewPager.LayoutParams params = (ViewPager.LayoutParams) child.getLayoutParams();
            if (!params.isDecor && child.getLeft() == pager.getScrollX()) {
                return child;
            }
        }
        throw new AssertionError("no current page");
    }

    private static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView content = (TextView) list.getChildAt(i).findViewById(R.id.post_content);
            if (content != null && text.contentEquals(content.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger put down and lifted at (x, y) of the view. */
    static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger moved from (x, y) by (dx, dy) in steps, then lifted. */
    static void drag(View view, float x, float y, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x + dx * i / 10, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /**
     * The system gives a video's picture its surface (a TextureView gets one when drawn with
     * hardware acceleration, which Robolectric does not do).
     */
    static void giveSurface(View page) {
        TextureView texture = (TextureView) page.findViewById(R.id.textureView);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0),
                texture.getWidth(), texture.getHeight());
    }

    /**
     * The system draws the screen once (Robolectric draws nothing by itself): the zoom in and out
     * start from a drawing pass.
     */
    void drawFrame() {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(Math.max(1, decor.getWidth()),
                Math.max(1, decor.getHeight()), android.graphics.Bitmap.Config.ARGB_8888);
        decor.draw(new android.graphics.Canvas(bitmap));
    }

    Fragment page(int position) {
        return ((MediaPagerAdapter) pager.getAdapter()).getFragment(position);
    }

    Fragment currentPage() {
        return page(pager.getCurrentItem());
    }

    String counter() {
        return ((TextView) activity.findViewById(R.id.top_position)).getText().toString();
    }

    static void idle() throws Exception {
        ServerRule.waitFor(() -> true);
        ShadowLooper.idleMainLooper();
    }

    /** Lets time pass on the main looper's clock. */
    static void play(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}

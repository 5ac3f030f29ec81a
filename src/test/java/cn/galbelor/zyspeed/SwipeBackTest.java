/*
 * Opens the location screen, takes the SwipeBackLayout as the decor view's last child and drags it
 * down twice with synthetic touch events. The first drag, under the page's defaults, must leave
 * the activity running; the second, after the page's settings turn swiping on, must finish it.
 * drag sends a full gesture and then steps the main looper frame by frame so the released page can
 * settle.
 */
package cn.galbelor.zyspeed;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.galbelor.zyspeed.ui.location.LocationActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.HintControllers;
import unnamed.SwipeBackLayout;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Every screen sits in a SwipeBackLayout that its page settings drive: off by default, and once
 * the page allows it, dragging the page down closes the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class SwipeBackTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * Sends DOWN at fromY, ten evenly spaced MOVEs 10 ms apart and UP 120 ms after the start, all
     * at the horizontal centre; from 400 to 900 the moves land at 450, 500, up to 900.
     */
    private static void drag(View layout, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float y = fromY + (toY - fromY) * i / 10;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
        // Frames: the released page settles as the layout is drawn.
        for (int i = 0; i < 60; i++) {
            // Each frame runs 16 ms of the main looper and then computeScroll, which moves the
            // settling page a step; 60 frames give it about a second.
            ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
    }

    @Test
    public void pageSettingsDriveTheSwipeBack() {
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class)).setup().get();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The cast fails if the decor's last child is not a SwipeBackLayout.
        SwipeBackLayout layout = (SwipeBackLayout) decor.getChildAt(decor.getChildCount() - 1);
        // Lets layout finish so the height is known, since both drags are set as fractions of it.
        ShadowLooper.idleMainLooper();
        int height = layout.getHeight();
        assertTrue(height > 0);

        // The page is not translucent, so swiping is off.
        drag(layout, height * 0.4f, height * 0.9f);
        assertFalse(activity.isFinishing());

        HintControllers.getPage(activity).setSwipeEnabled(true);
        // The same drag as before, from 40% to 90% of the height, now that the page allows
        // swiping.
        drag(layout, height * 0.4f, height * 0.9f);
        assertTrue(activity.isFinishing());
    }
}

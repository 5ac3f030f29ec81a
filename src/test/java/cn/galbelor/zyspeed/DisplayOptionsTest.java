/*
 * Drives the display widgets inside a real settings screen. Views made in code are attached and
 * laid out at a fixed 1000 by 100 pixels so that clicks and touch coordinates land predictably.
 * The night test checks skin colors on an open screen and on a newly opened one. The dialog test
 * reuses one listener across two dialogs to record the order of callbacks. The size test maps tap
 * positions to selector stops with worked coordinates.
 */
package cn.galbelor.zyspeed;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.galbelor.zyspeed.ui.home.setting.SeniorSettingActivity;
import cn.galbelor.zyspeed.widget.SetSizeSelectorView;
import cn.galbelor.zyspeed.widget.SkinUpdateDialog;
import cn.galbelor.zyspeed.widget.daynight.DayNightSwitch;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import skin.support.SkinCompatManager;
import unnamed.DisplayScaler;
import unnamed.ResourceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The display options: the day/night switch driving the skin, the skin update dialog's controls,
 * and the text-size selector.
 */
@RunWith(RobolectricTestRunner.class)
public class DisplayOptionsTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * Builds the settings screen up to resumed; every call gives a new instance, which is how the
     * night test checks a screen created after the skin change.
     */
    private static Activity open() {
        return Robolectric.buildActivity(SeniorSettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SeniorSettingActivity.class)).setup().get();
    }

    /**
     * Reads the color resource itself, not the skinned value, so it gives the fixed day or night
     * color to compare against.
     */
    private static int color(int id) {
        return ContextCompat.getColor(RuntimeEnvironment.getApplication(), id);
    }

    /**
     * A view created in code has no size until it is attached, measured and laid out. Exact specs
     * give it bounds of 0..1000 by 0..100, which the touch coordinates in the size test rely on.
     */
    private static void add(Activity activity, View view) {
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(1000, 100));
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 100);
    }

    @Test
    public void dayNightSwitchChangesTheSkin() {
        Activity activity = open();
        TextView tips = (TextView) activity.findViewById(R.id.proxy_tips);
        // Before the switch is used, the tip shows the day color.
        assertEquals(color(R.color.CT_1), tips.getCurrentTextColor());

        DayNightSwitch nightSwitch = new DayNightSwitch(activity);
        final List<Boolean> heard = new ArrayList<>();
        // The listener records each reported state and loads the night skin, or the default skin
        // through an empty name.
        nightSwitch.setListener(isOn -> {
            heard.add(isOn);
            SkinCompatManager.getInstance().loadSkin(isOn ? SkinCompatManager.NIGHT_SKIN : "");
        });
        add(activity, nightSwitch);

        nightSwitch.performClick();
        // A tap during the animation is not taken.
        nightSwitch.performClick();
        // Advancing the looper 600 ms lets the switch animation finish so the listener fires; a
        // single entry in heard shows the second click was dropped.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, heard.size());
        assertTrue(SkinCompatManager.getInstance().isNightMode());
        assertEquals(color(R.color.CT_1_night), tips.getCurrentTextColor());
        assertEquals(color(R.color.CB_night), ResourceHelper.getInstance().getColor(R.color.CB));
        // A screen opened now is in the night skin from the start.
        TextView otherTips = (TextView) open().findViewById(R.id.proxy_tips);
        assertEquals(color(R.color.CT_1_night), otherTips.getCurrentTextColor());

        nightSwitch.performClick();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The second report is the switch turning off, and the default skin returns.
        assertEquals(false, heard.get(1));
        assertFalse(SkinCompatManager.getInstance().isNightMode());
        assertEquals(color(R.color.CT_1), tips.getCurrentTextColor());
    }

    @Test
    public void skinUpdateDialogControlsDoWhatTheySay() {
        Activity activity = open();
        final List<String> heard = new ArrayList<>();
        SkinUpdateDialog.DialogActionListener listener = new SkinUpdateDialog.DialogActionListener() {
            @Override
            public void onClose() {
                heard.add("close");
            }

            @Override
            public void onConfirm() {
                heard.add("confirm");
            }
        };

        SkinUpdateDialog dialog = new SkinUpdateDialog(activity, listener);
        dialog.setTitle("新皮肤");
        dialog.setContent("要更新皮肤吗");
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals("新皮肤", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        assertEquals("要更新皮肤吗", ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        // The title and content were set, but nothing was set for the checkbox panel or the notify
        // line, so both stay hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.checkbox_panel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.notify).getVisibility());
        dialog.findViewById(R.id.close).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());

        // The first dialog was dismissed, so a new one is built with the same listener; the final
        // list records close from the first dialog, then confirm from the second.
        dialog = new SkinUpdateDialog(activity, listener);
        dialog.show();
        ShadowLooper.idleMainLooper();
        dialog.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals("[close, confirm]", heard.toString());
    }

    @Test
    public void textSizeSelectorStoresTheChosenSize() {
        Activity activity = open();
        SetSizeSelectorView selector = new SetSizeSelectorView(activity);
        // With DisplayScaler as the listener, each stop the selector settles on becomes the stored
        // display size, which starts at index 1.
        selector.setOnSizeChangedListener(DisplayScaler::setDisplaySize);
        add(activity, selector);
        assertEquals(1, DisplayScaler.getDisplaySize());

        // Stops lie evenly between the thumb's radius from each end; tap the fourth (index 3).
        int radius = (int) DisplayScaler.dpToPx(16);
        // Six stops share the width minus both radii, with five gaps between them. If dpToPx(16)
        // is 48, step is (1000 - 96) / 5 = 180, so stop 3 lies at x = 48 + 540 = 588.
        int step = (1000 - 2 * radius) / 5;
        float x = radius + step * 3;
        long now = SystemClock.uptimeMillis();
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 50, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 50, 0));
        assertEquals(3, DisplayScaler.getDisplaySize());

        // Dragged from there to 0.55 steps past the first stop, the thumb drops on the nearer
        // second stop (index 1).
        float to = radius + step * 0.55f;
        // Using the same numbers, the drag ends at 48 + 99 = 147. That is 99 px from stop 0 at 48
        // and 81 px from stop 1 at 228, so the thumb rounds to stop 1.
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_DOWN, x, 50, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now + 150, MotionEvent.ACTION_MOVE, to, 50, 0));
        selector.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, to, 50, 0));
        assertEquals(1, DisplayScaler.getDisplaySize());
    }
}

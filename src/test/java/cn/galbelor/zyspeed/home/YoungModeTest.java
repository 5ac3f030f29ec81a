package cn.galbelor.zyspeed.home;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.home.youngmode.YoungInputPasswordActivity;
import cn.galbelor.zyspeed.ui.home.youngmode.YoungModeActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AccountManager;
import unnamed.YoungModeDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home page makes its young-mode dialog (type 3, the time limit) but nothing in the
 * code shows it, so it stays hidden; shown, each type's buttons do what the type says.
 */
@RunWith(RobolectricTestRunner.class)
public class YoungModeTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void dialogStaysHiddenAndEachTypeButtonsAct() throws Exception {
        AccountManager.getPreferences().edit().putBoolean("ageselected", true).commit();
        Home home = new Home();
        assertNull(ShadowDialog.getLatestDialog());

        // Type 3: only "enter the password", which opens the password screen and keeps the dialog.
        YoungModeDialog limit = ReflectionHelpers.getField(home.home, "waveHelper");
        limit.show();
        assertEquals(View.VISIBLE, limit.findViewById(R.id.tvTitle).getVisibility());
        assertEquals(View.GONE, limit.findViewById(R.id.tvClose).getVisibility());
        assertEquals("输入密码", ((TextView) limit.findViewById(R.id.tvConfirm)).getText().toString());
        limit.onBackPressed();
        assertTrue(limit.isShowing());
        limit.findViewById(R.id.tvConfirm).performClick();
        Intent password = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YoungInputPasswordActivity.class.getName(), password.getComponent().getClassName());
        assertEquals(3, password.getIntExtra("type", 0));
        assertTrue(limit.isShowing());

        // Type 2 (young mode is on): only "not now", which closes it.
        YoungModeDialog on = new YoungModeDialog(home.home, 2);
        on.show();
        assertEquals(View.GONE, on.findViewById(R.id.tvConfirm).getVisibility());
        assertEquals("暂不关闭", ((TextView) on.findViewById(R.id.tvClose)).getText().toString());
        on.findViewById(R.id.tvClose).performClick();
        assertFalse(on.isShowing());

        // Type 1: the settings open for a member; a guest is asked to log in first.
        YoungModeDialog settings = new YoungModeDialog(home.home, 1);
        settings.show();
        settings.findViewById(R.id.tvConfirm).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isShowing());
        AccountManager.getPreferences().edit().putLong("account_mid", 1001).commit();
        settings.findViewById(R.id.tvConfirm).performClick();
        Intent young = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YoungModeActivity.class.getName(), young.getComponent().getClassName());
        assertFalse(settings.isShowing());
    }
}

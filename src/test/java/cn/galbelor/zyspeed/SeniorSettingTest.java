/*
 * Opens the advanced settings screen and clicks its entries through a helper that lets one frame
 * pass after each click. The proxy test compares the HTTP config built before and after the
 * switch, and reopens the screen to see that the choice was stored. The battery test changes the
 * PowerManager shadow to move from one branch to the other. The log test prepares external
 * storage, a permission and known log contents, then inspects the archive the screen writes before
 * and after the chooser returns.
 */
package cn.galbelor.zyspeed;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.widget.TextView;

import cn.galbelor.zyspeed.common.debug.AppLogReporter;
import cn.galbelor.zyspeed.ui.home.setting.SeniorSettingActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import unnamed.NetworkInitializer;
import unnamed.ProgressHud;
import unnamed.ServerConfig;
import unnamed.StorageManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The advanced settings screen as its intent opens it: the proxy switch, the battery and
 * permission entries, and sending the log archive.
 */
@RunWith(RobolectricTestRunner.class)
public class SeniorSettingTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * Each call builds a new screen that reads the stored settings when it is created.
     */
    private static SeniorSettingActivity open() {
        Application app = RuntimeEnvironment.getApplication();
        return Robolectric.buildActivity(SeniorSettingActivity.class,
                new Intent(app, SeniorSettingActivity.class)).setup().get();
    }

    /**
     * The screen's click listeners take one click per frame, so the frame is let pass after it.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void proxySwitchStoresTheSettingForTheNetwork() {
        SeniorSettingActivity activity = open();
        TextView tips = (TextView) activity.findViewById(R.id.proxy_tips);
        // By default the tip says the proxy is disabled, the button is not selected, and the built
        // config uses Proxy.NO_PROXY.
        assertEquals("当前禁用网络代理", tips.getText().toString());
        assertFalse(activity.findViewById(R.id.close_proxy).isSelected());
        assertEquals(Proxy.NO_PROXY, NetworkInitializer.buildHttpConfig().build().proxy());

        // The process would end 1500 ms later; the clock is not moved on here.
        click(activity, R.id.close_proxy);
        assertTrue(ServerConfig.getInstance().isProxyEnabled());
        assertTrue(activity.findViewById(R.id.close_proxy).isSelected());
        assertEquals("重启中...", ShadowToast.getTextOfLatestToast());
        // After the switch the config leaves the proxy unset, so a null proxy replaces NO_PROXY.
        assertNull(NetworkInitializer.buildHttpConfig().build().proxy());

        // A newly opened screen shows the enabled tip, so the choice was stored and not only held
        // by the first screen.
        assertEquals("当前允许使用网络代理", ((TextView) open().findViewById(R.id.proxy_tips)).getText().toString());
    }

    @Test
    public void batteryAndPermissionEntriesSendTheSystemIntents() {
        Application app = RuntimeEnvironment.getApplication();
        SeniorSettingActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        // No app here answers the request dialog: the list of optimized apps opens, with the tip.
        click(activity, R.id.save_battery);
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS, shadow.getNextStartedActivity().getAction());
        assertEquals("允许最右后台运行", ShadowToast.getTextOfLatestToast());

        // Once the app counts as ignored by battery optimization, the same click starts nothing
        // and shows the already-disabled toast instead.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations(app.getPackageName(), true);
        click(activity, R.id.save_battery);
        assertNull(shadow.getNextStartedActivity());
        assertEquals("已经关闭省点优化,允许最右后台运行", ShadowToast.getTextOfLatestToast());

        click(activity, R.id.app_permission_manager);
        // These starts are read from the application's shadow, where they are recorded, and not
        // from the activity's.
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        // The details screen is addressed by a package: URI of this app; the notification screen
        // gets the package through EXTRA_APP_PACKAGE instead.
        assertEquals(Uri.parse("package:" + app.getPackageName()), details.getData());

        click(activity, R.id.notification_permission_manager);
        Intent notifications = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals(app.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void sendLogZipsTheLogsAndHandsThemToASendChooser() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // As on a device, Downloads lies in the external storage that the file provider serves.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // Pointing the external storage root at the parent of Downloads keeps the archive inside
        // the storage the file provider serves.
        ShadowEnvironment.setExternalStorageDirectory(downloads.getParentFile().toPath());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A runtime log line and a crash file give the archive known contents to look for.
        AppLogReporter.reportAppRuntimeLog("zy_test", "something worth keeping");
        try (FileOutputStream crash = new FileOutputStream(new File(StorageManager.getInstance().getDirectory("crash"), "crash.txt"))) {
            crash.write("stack".getBytes("UTF-8"));
        }
        SeniorSettingActivity activity = open();
        ShadowActivity shadow = shadowOf(activity);

        click(activity, R.id.send_log);
        assertTrue(ProgressHud.isHudShowing(activity));
        // peek leaves the start in place, so polling does not use it up; get then takes it once it
        // exists.
        ServerRule.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        assertEquals(100, started.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
        Intent send = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // No component is set, so the send is handed to whichever app the user picks in the
        // chooser.
        assertNull(send.getComponent());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a file provider URI, not a plain file path.
        assertEquals("cn.galbelor.zyspeed.fileprovider", stream.getAuthority());

        File zip = new File(downloads, "zuiyou_log.zip");
        List<String> names = new ArrayList<>();
        String log;
        try (ZipFile archive = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(archive.entries())) {
                names.add(entry.getName());
            }
            // With "\A" as the delimiter, Scanner returns the whole entry as a single token.
            log = new Scanner(archive.getInputStream(archive.getEntry("log/app.log")), "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(names.contains("crash/crash.txt"));
        assertTrue(log.contains("zy_test: something worth keeping"));

        // Back from the chooser, sent or not: the archive and the HUD go.
        shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        // receiveResult matches the chooser intent to its request code 100, so the screen's result
        // handler has run by now.
        assertFalse(zip.exists());
        assertFalse(ProgressHud.isHudShowing(activity));
    }
}

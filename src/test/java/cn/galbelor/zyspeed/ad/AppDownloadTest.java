/*
 * Opens an ad's landing page with FileDownloader's service bound in, taps its download button and
 * follows the download through the first notification and the button's text until both offer the
 * install. It then gives the package manager archive info for the file, so the downloads page can
 * show the row's label and load its default cover, and finally replays the notification's content
 * intent into AppDownloadService, expecting an install activity for the downloaded file. until
 * advances the main looper 100 ms per poll so timers and posted work go on while waiting.
 */
package cn.galbelor.zyspeed.ad;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.ui.media.local.adlandpage.LandPageVideoWebActivity;
import cn.galbelor.zyspeed.ui.my.download.MyDownloadActivity;
import cn.galbelor.zyspeed.ui.widget.image.WebImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.imagepipeline.listener.BaseRequestListener;
import com.facebook.imagepipeline.producers.LocalResourceFetchProducer;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import unnamed.ApkDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app download an ad's landing page starts shows in a notification while it runs;
 * when it ends, the notification offers the downloaded package, and a tap on it opens the
 * system's install prompt for the file.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * The ad's package URL, the same as LandingPageTest's ad gives; ApkDownloadManager maps it to
     * the file path.
     */
    static final String APK = "http://127.0.0.1/ad/apk/lianlian.apk";

    static Notification notification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Null while no notification is posted; otherwise the first one.
        return shadowOf(manager).getAllNotifications().isEmpty() ? null
                : shadowOf(manager).getAllNotifications().get(0);
    }

    /** Waits for the condition while the clock goes on. */
    static void until(Callable<Boolean> condition) throws Exception {
        ServerRule.waitFor(() -> {
            // Each poll runs 100 ms of the main looper before checking, so the clock moves even
            // when nothing else posts work.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return condition.call();
        });
    }

    @Test
    public void downloadShowsInANotificationAndEndsInTheInstallPrompt() throws Exception {
        LandPageVideoWebActivity page = LandingPageTest.open().get();
        // The binding is set up before the click, since the click starts the download.
        LandingPageTest.runDownloadService();
        ((TextView) page.findViewById(R.id.downlod_btn)).performClick();

        // The download shows as it goes: the notification of the app, and the toast of its start.
        until(() -> notification() != null);
        assertEquals("连连消", notification().extras.getString(Notification.EXTRA_TITLE));
        until(() -> ShadowToast.showedToast("应用已开始下载"));

        // At the end the whole package is in the download folder and both show its install.
        TextView button = (TextView) page.findViewById(R.id.downlod_btn);
        // Both texts are read in one poll, so the wait ends only when the button and the
        // notification agree; the earlier wait already ensures notification() is not null here.
        until(() -> "立即安装".equals(button.getText().toString())
                && "点击安装".equals(String.valueOf(notification().extras.getCharSequence(Notification.EXTRA_TEXT))));
        File apk = new File(ApkDownloadManager.pathOf(APK));
        assertTrue(apk.isFile());
        assertTrue(apk.length() > 262144);

        // The downloads page lists it: the system reads its label from the file (Robolectric
        // parses no package) and gets no icon from it, so the row keeps the code's default cover,
        // res:///2131165664, which the image pipeline fetches from the app's resources.
        PackageInfo info = new PackageInfo();
        // An ApplicationInfo whose loadIcon returns null, so the row gets no icon from the file
        // and keeps its default cover.
        info.applicationInfo = new ApplicationInfo() {
            @Override
            public Drawable loadIcon(PackageManager pm) {
                return null;
            }
        };
        info.applicationInfo.nonLocalizedLabel = "连连消";
        // Robolectric then answers the archive lookup for this path with the info above.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk.getPath(), info);
        MyDownloadActivity downloads = Robolectric.buildActivity(MyDownloadActivity.class).setup().get();
        View row = downloads.findViewById(R.id.item1);
        until(() -> "连连消".equals(((TextView) row.findViewById(R.id.tv_apkname)).getText().toString()));
        // A concurrent set, since the image pipeline may call the listener off the test thread.
        Set<String> fetched = ConcurrentHashMap.newKeySet();
        ((PipelineDraweeController) ((WebImageView) row.findViewById(R.id.cover)).getController())
                .addRequestListener(new BaseRequestListener() {
                    @Override
                    public void onProducerFinishWithSuccess(String request, String producer, Map<String, String> extras) {
                        fetched.add(producer);
                    }
                });
        // The window shows (Robolectric leaves it hidden), and with it the cover's image loads.
        downloads.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        // The cover has loaded from the app's resources once the local resource producer reports
        // success.
        until(() -> fetched.contains(LocalResourceFetchProducer.PRODUCER_NAME));

        // A tap on the notification: the system runs the app's service with its intent, which
        // opens the install prompt for the file.
        PendingIntent tap = notification().contentIntent;
        // The intent the PendingIntent wraps, replayed by hand into a freshly built
        // AppDownloadService.
        Intent serviceIntent = shadowOf(tap).getSavedIntent();
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(AppDownloadService.class, serviceIntent).create().startCommand(0, 1);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The data URI is the failure message, so a mismatched ending shows what was opened.
        assertTrue(install.getData().toString(), install.getData().toString().endsWith("lianlian.apk"));
    }
}

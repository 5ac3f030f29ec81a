/*
 * Drives an ad landing page under Robolectric. An ad set to open as a web view, with no app info,
 * starts the landing activity. The test then fires the web view's download listener with an APK
 * link and confirms the dialog, after which the download progress area must be visible. It borrows
 * the ad fixture, the video constant and the download-service starter from LandingPageTest, and
 * the class rule serves the whole class.
 */
package cn.galbelor.zyspeed.ad;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.background.ad.AdvertisementBean;
import cn.galbelor.zyspeed.ui.media.local.adlandpage.LandPageVideoWebActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import static cn.galbelor.zyspeed.ad.LandingPageTest.VIDEO;
import static cn.galbelor.zyspeed.ad.LandingPageTest.ad;
import static cn.galbelor.zyspeed.ad.LandingPageTest.runDownloadService;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * A download that the landing page of an ad without an app starts from its web page shows its
 * progress. Apart from LandingPageTest, as FileDownloader keeps its service for the process.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingPageWebAdTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void pageOfAWebAdShowsTheProgressOfItsDownload() throws Exception {
        // An ad that opens its page, with no app of its own: the page's link downloads the app.
        AdvertisementBean ad = ad();
        ad.feedExtraInfo.FeedExtraType = AdvertisementBean.OPEN_TYPE_WEBVIEW;
        // With the app info cleared, the link the page hands to its download listener is the only
        // download source.
        ad.appExtraInfo = null;
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LandPageVideoWebActivity.start2(from, VIDEO, ad);
        // start2 only records the start on the host activity, so the recorded intent is replayed
        // here to build the landing screen.
        LandPageVideoWebActivity page = Robolectric.buildActivity(LandPageVideoWebActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        WebView web = (WebView) page.findViewById(R.id.id_stickynavlayout_innerscrollview);
        // The download service is brought up before the listener fires, so the download starts
        // against a running service.
        runDownloadService();
        // Plays the web view handing a link to its listener: the url, an empty user agent, the
        // content disposition, the APK MIME type and a length of 1024 bytes.
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1/ad/apk/lianlian.apk", "",
                "attachment; filename=lianlian.apk", "application/vnd.android.package-archive", 1024);
        // Runs the work posted to the main thread so the confirmation dialog exists before its
        // button is clicked.
        ShadowLooper.idleMainLooper();
        // Off wifi the page asks first.
        page.findViewById(R.id.view_alert_dlg).findViewById(R.id.tvConfirm).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.download_progress_wrap).getVisibility());
    }
}

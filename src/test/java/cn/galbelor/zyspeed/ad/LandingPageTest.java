package cn.galbelor.zyspeed.ad;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.IBinder;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import cn.galbelor.zyspeed.R;
import cn.galbelor.zyspeed.ServerRule;
import cn.galbelor.zyspeed.background.ad.AdvertisementBean;
import cn.galbelor.zyspeed.ui.media.local.adlandpage.LandPageVideoWebActivity;

import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.GsonUtils;
import unnamed.VideoPlayerManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An ad's video landing page plays the ad's video over its page, and its download button
 * starts the download of the ad's app from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingPageTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    static final String VIDEO = "http://127.0.0.1/ad/video/640x360_15.mp4";

    /** An ad of the app "连连消": its landing page, its video and its package on the server. */
    static AdvertisementBean ad() {
        return GsonUtils.fromJson("{\"id\":9201,\"title\":\"消除小游戏\",\"app_name\":\"连连消\","
                + "\"lp_url\":\"http://127.0.0.1/h5/ad_landing.html\",\"video_url\":\"" + VIDEO + "\","
                + "\"stars\":4.5,\"play_count\":1200,\"label_index\":1,\"extra\":\"lp-1\","
                + "\"feed_extra\":{\"type\":1,\"button_text\":\"立即下载\"},"
                + "\"app_extra\":{\"pkg_name\":\"com.example.lianlian\","
                + "\"download_url\":\"http://127.0.0.1/ad/apk/lianlian.apk\"}}", AdvertisementBean.class);
    }

    /**
     * The system runs FileDownloader's download service when the app binds it (Robolectric only
     * records the binding): the bind gets the service's own binder.
     */
    static void runDownloadService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileDownloadService.SeparateProcessService.class);
        IBinder binder = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, intent)
                .create().get().onBind(intent);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, intent.getComponent(), binder);
    }

    /** The landing page as the ad opens it (start2), its video given its surface. */
    static ActivityController<LandPageVideoWebActivity> open() throws InterruptedException {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        LandPageVideoWebActivity.start2(from, VIDEO, ad());
        Intent intent = shadowOf(from).getNextStartedActivity();
        ActivityController<LandPageVideoWebActivity> page =
                Robolectric.buildActivity(LandPageVideoWebActivity.class, intent).setup();
        TextureView texture = (TextureView) page.get().findViewById(R.id.video_surface_view);
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
        // The stand-in player is prepared at once, where a real one takes longer than the play
        // task that hands the page's callback to the player: that task ends before the looper runs.
        CountDownLatch played = new CountDownLatch(1);
        VideoPlayerManager.getInstance().runOnPlayerThread(played::countDown);
        played.await();
        return page;
    }

    @Test
    public void playsTheVideoOverThePageAndStartsTheDownload() throws Exception {
        LandPageVideoWebActivity page = open().get();
        assertEquals("消除小游戏", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("连连消", ((TextView) page.findViewById(R.id.text_title)).getText().toString());

        // The video's loading sign shows until the player plays.
        View loading = page.findViewById(R.id.vDownloading);
        assertEquals(View.VISIBLE, loading.getVisibility());
        ServerRule.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return VideoPlayerManager.getInstance().isPlaying() && loading.getVisibility() == View.GONE;
        });
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_frame).getVisibility());

        TextView download = (TextView) page.findViewById(R.id.downlod_btn);
        assertEquals("立即下载", download.getText().toString());
        runDownloadService();
        download.performClick();
        ServerRule.waitFor(() -> Ads.kept(server.server().state(), "ad_apps", "downloads").contains("1"));
        ServerRule.waitFor(() -> Ads.kept(server.server().state(), "ad_events", "action").contains("ad_download_click"));
    }
}

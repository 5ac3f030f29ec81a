/*
 * Checks that an https switch in the online config reaches the app's calls. The class rule sets
 * total_https before the app starts, and the test waits until the config manager reports https. It
 * then makes one call whose error is passed to the app's toast helper on the main thread. The test
 * expects the network error text, because no server is listening on the TLS port.
 */
package cn.galbelor.zyspeed;

import android.widget.Toast;

import cn.galbelor.zyspeed.api.topic.MemberService;
import cn.galbelor.zyspeed.json.EmptyJson;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.ApiClient;
import unnamed.AppConfigManager;
import unnamed.ToastUtil;

import static org.junit.Assert.assertEquals;

/**
 * An online config that turns https on moves the app's calls to port 443, where this machine
 * has no server: the next call fails with the network error toast.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpsConfigTest {
    @ClassRule
    public static ServerRule server = new ServerRule(state ->
            state.object("online_config").getAsJsonObject("config").addProperty("total_https", 1));

    @Test
    public void httpsFromConfigMovesCallsToTls() throws Exception {
        ServerRule.waitFor(() -> AppConfigManager.getInstance().isHttpsEnabled());

        // Observing on the main thread sends the error to the main looper, which waitFor runs, so
        // the toast is shown where ShadowToast records it.
        ApiClient.create(MemberService.class).checkAge(new EmptyJson())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtil.showError(e);
                    }

                    @Override
                    public void onNext(JSONObject jsonObject) {
                    }
                });
        // The toast only appears after the connection fails and a looper pass delivers the error,
        // so the test polls for it instead of asserting at once.
        ServerRule.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }
}

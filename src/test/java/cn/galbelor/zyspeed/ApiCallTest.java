/*
 * Robolectric tests that make real calls through ApiClient to a shared test server: age checks for
 * two members, an encrypted config request, an error answer and a stopped server. showError
 * subscribes on the main thread as a screen would and waits for the error to arrive. That lets
 * each failing test check both the exception and the toast ToastUtil shows.
 */
package cn.galbelor.zyspeed;

import cn.galbelor.zyspeed.api.config.ConfigService;
import cn.galbelor.zyspeed.api.topic.MemberService;
import cn.galbelor.zyspeed.json.EmptyJson;

import com.izuiyou.network.ClientErrorException;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import unnamed.AccountManager;
import unnamed.ApiClient;
import unnamed.ToastUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A call through ApiClient and every interceptor to the server and back: the age check that the
 * home screen makes, and the error toast of a failed call.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiCallTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    /**
     * The member id goes into the account preferences before the call, because the answer differs
     * by member; commit writes it synchronously. The call then blocks for its first result.
     */
    private static JSONObject checkAge(long mid) {
        AccountManager.getPreferences().edit().putLong("account_mid", mid).commit();
        return ApiClient.create(MemberService.class).checkAge(new EmptyJson()).toBlocking().first();
    }

    @Test
    public void checkAgeAnswersForTheCurrentMember() {
        // Member 1001 has an age and 1002 does not, so the same call returns 1 and then -1.
        assertEquals(1, checkAge(1001).optInt("has_age"));
        assertEquals(-1, checkAge(1002).optInt("has_age"));
    }

    @Test
    public void encryptedBodyReachesTheServer() throws Exception {
        // The key travels in the encrypted body; the answer is the config stored under it.
        JSONObject params = new JSONObject().put("key", "default");
        JSONObject config = ApiClient.create(ConfigService.class).getConfig(params).toBlocking().first();
        assertEquals(100, config.getJSONObject("cdn_diagnosis").getJSONObject("api").getInt("sample"));
    }

    @Test
    public void errorAnswerShowsTheServersMessage() throws Exception {
        JSONObject params = new JSONObject().put("key", "missing");
        Throwable error = showError(ApiClient.create(ConfigService.class).getConfig(params));
        assertTrue(error instanceof ClientErrorException);
        // An error answer becomes a ClientErrorException carrying the server's code, here -1, and
        // the toast shows the server's message.
        assertEquals(-1, ((ClientErrorException) error).errCode());
        assertEquals("配置不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownShowsTheNetworkErrorToast() throws Exception {
        // With the server stopped, the call fails at the connection, so the error is an
        // IOException and the toast shows the general network message.
        server.stop();
        Throwable error = showError(ApiClient.create(MemberService.class).checkAge(new EmptyJson()));
        assertTrue(error instanceof java.io.IOException);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Subscribes as the app's screens do, showing a failure with ToastUtil.showError.
     */
    private static Throwable showError(Observable<JSONObject> call) throws Exception {
        // A one-element array lets the anonymous subscriber hand the error back to this method.
        final Throwable[] error = new Throwable[1];
        // Results are delivered on the main thread, so ToastUtil.showError runs where the screens
        // call it.
        call.observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<JSONObject>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                error[0] = e;
                ToastUtil.showError(e);
            }

            @Override
            public void onNext(JSONObject jsonObject) {
            }
        });
        // Waits until onError has stored the error; a call that succeeds never sets it.
        ServerRule.waitFor(() -> error[0] != null);
        return error[0];
    }
}

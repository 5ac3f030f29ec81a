/*
 * Runs one page session through the JS bridge in order: the served page and its title, then
 * checkJsApi, getDeviceInfo, getLocation, networkTestInfo, and an API the app does not offer. Each
 * call goes through WebPages.call, which sends the bridge prompt and reads the answer from the
 * script the app evaluates. The state each answer depends on is set up before the matching call.
 * The account id is stored before the activity opens, and the location permission and provider are
 * set just before getLocation.
 */
package cn.galbelor.zyspeed.webview;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import cn.galbelor.zyspeed.ServerRule;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import unnamed.AccountManager;
import unnamed.DeviceIdManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A link opens a page from stubs/server in the web screen; the page's JS API calls reach their
 * handlers and the page gets the answers; an API the app does not offer is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPageJsApiTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void pageGetsDeviceLocationAndNetworkInfoAndCheckJsApi() throws Exception {
        // Stored before the screen opens, so getDeviceInfo reports 1001 as mid.
        AccountManager.getPreferences().edit().putLong("account_mid", 1001).commit();
        WebActivity activity = WebPages.open(WebPages.BASE + "jsapi.html").get();
        WebView webView = WebPages.webView(activity);
        ShadowWebView web = shadowOf(webView);

        // The page the server serves is what the web view shows, and it got the bridge's script.
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("ZYJSBridge.call(api, params"));
        assertEquals(WebPages.BASE + "jsapi.html", web.getLastLoadDataWithBaseURL().baseUrl);
        // The test sends the title itself, and it must show in the nav_title view.
        web.getWebChromeClient().onReceivedTitle(webView, "JS API 测试");
        assertEquals("JS API 测试", ((android.widget.TextView) activity.findViewById(cn.galbelor.zyspeed.R.id.nav_title)).getText().toString());

        // Its first call, as soon as the bridge is ready.
        JSONObject check = WebPages.call(webView, "checkJsApi",
                "[\"getDeviceInfo\",\"getLocation\",\"networkTestInfo\",\"closeWindow\",\"openLiveGiftList\"]");
        // The answer maps each name asked about to 1 or 0; getLocation reads 0 here even though
        // its call below is answered.
        assertEquals(1, check.getInt("getDeviceInfo"));
        assertEquals(0, check.getInt("getLocation"));
        assertEquals(1, check.getInt("networkTestInfo"));
        assertEquals(0, check.getInt("openLiveGiftList"));

        JSONObject device = WebPages.call(webView, "getDeviceInfo", "{}");
        assertEquals(1001, device.getLong("mid"));
        assertEquals(DeviceIdManager.getInstance().getDeviceId2(), device.getString("did"));
        assertEquals("android", device.getString("os"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A network fix stamped with the current time is set as the enabled network provider's
        // last known location; getLocation must answer with its coordinates.
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.27);
        here.setLongitude(120.15);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        JSONObject location = WebPages.call(webView, "getLocation", "{}");
        assertEquals(30.27, location.getDouble("latitude"), 1e-6);
        assertEquals(120.15, location.getDouble("longitude"), 1e-6);

        JSONObject network = WebPages.call(webView, "networkTestInfo", "{}");
        // The API host matches BASE's host, the network is reported as mobile, and https comes
        // back as 0.
        assertEquals("127.0.0.1", network.getString("api_host"));
        assertEquals("mobile", network.getString("network"));
        assertEquals(0, network.getInt("https"));

        JSONObject refused = WebPages.call(webView, "openLiveGiftList", "{}");
        // A refused API answers ret -1 and leaves the screen open.
        assertEquals(-1, refused.getInt("ret"));
        assertFalse(activity.isFinishing());
    }
}

/*
 * Checks that configs fetched at app start are applied. The class rule adds a smart DNS alias to
 * the stub server's state before the app starts. The test then pumps the looper until three
 * separately loaded values appear: the refresh interval, the local push flag and the host alias.
 * After that it checks two more config values and makes a real call that resolves through the
 * alias.
 */
package cn.galbelor.zyspeed;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import cn.galbelor.zyspeed.api.topic.MemberService;
import cn.galbelor.zyspeed.json.EmptyJson;

import org.json.JSONObject;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AccountManager;
import unnamed.ApiClient;
import unnamed.AppConfigManager;
import unnamed.UrlUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * At start the app loads its online config, gray config and smart DNS host groups from the
 * server, and what the server sets takes effect.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAtStartTest {
    @ClassRule
    public static ServerRule server = new ServerRule(state -> {
        // The API host gets an alias through the smart DNS api group.
        JsonObject entry = new JsonObject();
        JsonArray ips = new JsonArray();
        ips.add("localhost");
        entry.add("127.0.0.1", ips);
        state.object("smartdns").getAsJsonArray("api").add(entry);
    });

    @Test
    public void startLoadsConfigsAndTheyTakeEffect() throws Exception {
        // The three values come from different loads that may finish in any order, so all of them
        // are awaited together before anything is asserted.
        ServerRule.waitFor(() -> AppConfigManager.getInstance().getRefreshInterval() == 1800
                && AccountManager.getPreferences().getBoolean("local_push_enabled", false)
                && "localhost".equals(UrlUtils.getHostMap().mapHost("127.0.0.1")));
        assertFalse(AppConfigManager.getInstance().isHttpsEnabled());
        assertEquals(2, AppConfigManager.getInstance().getVoiceDefaultImages().length);

        // Calls now go through the alias and still reach the server.
        JSONObject answer = ApiClient.create(MemberService.class).checkAge(new EmptyJson()).toBlocking().first();
        assertEquals(0, answer.optInt("has_age"));
    }
}

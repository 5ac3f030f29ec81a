/*
 * Makes one blocking API call through the app against the test server, then polls the server's
 * kept state until an uploaded stat for that call's path with HTTP code 200 appears. The wait for
 * the diagnosis config comes first, so the call is made under the settings that sample it.
 */
package cn.galbelor.zyspeed;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import cn.galbelor.zyspeed.api.topic.MemberService;
import cn.galbelor.zyspeed.json.EmptyJson;
import cn.galbelor.zyspeed.network.diagnosis.Diagnosis;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.ApiClient;
import unnamed.DiagnosisManager;

/**
 * With the server's diagnosis settings sampling every API call, each call's stats are recorded
 * and uploaded, and the server keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class StatUploadTest {
    @ClassRule
    public static ServerRule server = new ServerRule();

    @Test
    public void callStatsAreUploaded() throws Exception {
        // The diagnosis settings arrive with the start's config loads.
        ServerRule.waitFor(() -> DiagnosisManager.getConfig("cdn_diagnosis", Diagnosis.class) != null);
        // toBlocking().first() holds the test thread until the response arrives, so the call has
        // ended before its upload is looked for.
        ApiClient.create(MemberService.class).checkAge(new EmptyJson()).toBlocking().first();
        ServerRule.waitFor(() -> uploaded("/member/check_age"));
    }

    private static boolean uploaded(String path) {
        // Reads under the state's own lock, as every read of the server's state in these tests
        // does.
        synchronized (server.server().state()) {
            JsonElement api = server.server().state().object("stats").get("api");
            // Null until the first api upload arrives; returning false lets waitFor poll again.
            if (api == null) {
                return false;
            }
            for (JsonElement upload : api.getAsJsonArray()) {
                JsonArray list = upload.getAsJsonObject().getAsJsonArray("list");
                for (JsonElement stat : list) {
                    // A stat matches only when its url contains the path and its http_code is 200.
                    if (stat.getAsJsonObject().get("url").getAsString().contains(path)
                            && stat.getAsJsonObject().get("http_code").getAsInt() == 200) {
                        return true;
                    }
                }
            }
            return false;
        }
    }
}

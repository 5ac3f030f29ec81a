/*
 * Answers a page's query about which bridge API names are supported by checking each requested
 * name against a fixed list. The list is built once when the class loads, and checkJsApiHandler
 * reads it for every query.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsApiWhitelist {
    public static final String apiName = "checkJsApi";

    /**
     * Filled once by the static initializer; contains does a linear, case-sensitive scan.
     */
    private static List<String> apiWhitelist = new ArrayList<>();

    static {
        apiWhitelist.add(apiName);
        // Most names are plain literals and only three are read from apiName constants; a literal
        // does not follow a rename of the matching class's apiName.
        apiWhitelist.add("viewAssess");
        apiWhitelist.add(CloseWindowApi.apiName);
        apiWhitelist.add(NetworkTestInfoApi.apiName);
        apiWhitelist.add("getDeviceInfo");
        apiWhitelist.add("login");
        apiWhitelist.add("openMarket");
        apiWhitelist.add("browseImages");
        apiWhitelist.add("initMenuConfig");
        apiWhitelist.add("openWindow");
        apiWhitelist.add("viewPost");
        apiWhitelist.add("viewProfile");
        apiWhitelist.add("viewReview");
        apiWhitelist.add("share");
        apiWhitelist.add("toast");
        apiWhitelist.add("viewTopic");
        apiWhitelist.add("uploadFile");
        apiWhitelist.add("createPost");
        apiWhitelist.add("aliPay");
        apiWhitelist.add("setBackground");
        apiWhitelist.add("setDecoration");
    }


    /**
     * params must be a JSON array of names. Example: ["login","stopAudio"] yields
     * {"login":1,"stopAudio":0}, and a repeated name keeps one key. Invalid JSON answers
     * {"ret":-1} instead.
     */
    public static JsBridgeHandler checkJsApiHandler = new JsBridgeHandler() {
        @Override
        public void handle(String params, JsCallback callback) {
            try {
                JSONArray paramsObj = new JSONArray(params);
                JSONObject jsonObject = new JSONObject();
                int length = paramsObj.length();
                for (int i = 0; i < length; i++) {
                    String api = paramsObj.getString(i);
                    if (apiWhitelist.contains(api)) {
                        jsonObject.put(api, 1);
                    } else {
                        jsonObject.put(api, 0);
                    }
                }
                // The callback runs once, on the calling thread, with the whole result.
                callback.onResult(jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
                callback.onResult("{\"ret\":-1}");
            }
        }
    };
}

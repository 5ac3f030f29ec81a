/*
 * Requests the top_image config through ConfigService with the caller's version, and maps the JSON
 * reply to TopImageConfigJson through Gson.
 */
package unnamed;

import cn.galbelor.zyspeed.api.config.ConfigService;
import cn.galbelor.zyspeed.json.topic.TopImageConfigJson;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.functions.Func1;

/**
 * The image configs the server keeps under config keys.
 */
public class ImageConfigRepository {

    /**
     * The preset covers of pinned posts (config "top_image"). version is the version of the
     * config the caller holds, 0 for none.
     */
    public Observable<TopImageConfigJson> fetchTopImages(int version) {
        JSONObject params = new JSONObject();
        try {
            params.put("key", "top_image");
            params.put("version", version);
        } catch (JSONException e) {
            // JSONException is a checked exception, so put needs this catch; both names are fixed
            // and non-null.
            e.printStackTrace();
        }
        return ApiClient.create(ConfigService.class).getConfig(params)
                .map(new Func1<JSONObject, TopImageConfigJson>() {
                    @Override
                    public TopImageConfigJson call(JSONObject config) {
                        // The whole reply object is turned back into text and parsed, not just one
                        // field of it.
                        return GsonUtils.fromJson(config.toString(), TopImageConfigJson.class);
                    }
                });
    }
}

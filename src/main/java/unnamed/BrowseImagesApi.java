/*
 * Names the browseImages API and, for the String constructor, keeps that string parsed into a
 * JSONObject by GsonUtils.
 */
package unnamed;

import org.json.JSONObject;

public class BrowseImagesApi {
    public static final String apiName = "browseImages";
    public JSONObject params;

    public BrowseImagesApi(String params) {
        this.params = GsonUtils.parseJsonObject(params);
    }

    public BrowseImagesApi() {

    }
}

/*
 * Holds a JSONObject in one public, mutable field that the constructor sets.
 */
package unnamed;

import org.json.JSONObject;

public class SocialResult {
    public JSONObject data;

    public SocialResult(JSONObject data) {
        this.data = data;
    }
}

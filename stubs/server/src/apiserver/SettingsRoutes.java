/* Part of the replacement for the app's API server (see ApiServer): watchword and post appeal endpoints. */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The watchwords the server knows (data "watchwords": the alert of each) and the appeals members
 * send against the handling of their posts (kept in "complaints").
 */
class SettingsRoutes {

    static void register(ApiServer server, final State state) {
        server.route("/activity/watchword", call -> {
            String watchword = call.body.has("watchword") ? call.body.get("watchword").getAsString().trim() : "";
            JsonElement alert = state.object("watchwords").get(watchword);
            if (alert != null) {
                return alert;
            }
            // An unknown watchword has no alert to show.
            JsonObject none = new JsonObject();
            none.addProperty("alert", 0);
            return none;
        });
    }
}

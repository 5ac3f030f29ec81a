/* Part of the replacement for the app's API server (see ApiServer): watchword, post detail and post appeal endpoints. */
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The watchwords the server knows (data "watchwords": the alert of each), the posts (the shared
 * "posts") and the appeals members send against the handling of their posts (kept in
 * "complaints").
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

        // One post of the shared "posts", as {"post": ...}.
        server.route("/post/detail", call -> {
            long pid = call.body.has("pid") ? call.body.get("pid").getAsLong() : 0;
            for (JsonElement post : state.array("posts")) {
                if (post.getAsJsonObject().get("id").getAsLong() == pid) {
                    JsonObject answer = new JsonObject();
                    answer.add("post", post);
                    return answer;
                }
            }
            throw new ApiServer.ApiError(-1, "帖子不存在");
        });

        // An appeal is kept with the member who sent it; a guest or an empty reason is refused.
        server.route("/complaint/create", call -> {
            if (call.mid == 0) {
                throw new ApiServer.ApiError(-11, "请先登录");
            }
            String content = call.body.has("content") ? call.body.get("content").getAsString().trim() : "";
            if (content.isEmpty()) {
                throw new ApiServer.ApiError(-1, "请填写申诉理由");
            }
            JsonObject complaint = call.body.deepCopy();
            complaint.addProperty("mid", call.mid);
            state.array("complaints").add(complaint);
            return new JsonObject();
        });
    }
}

/* Part of the replacement for the app's API server (see ApiServer). */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The endpoints, by path, each computed from the state and the request.
 */
class Routes {

    static void register(ApiServer server, final State state) {
        // Client config.
        server.route("/config/smartdns", call -> state.object("smartdns"));
        server.route("/config/online", call -> {
            JsonObject online = state.object("online_config");
            long version = call.body.has("version") ? call.body.get("version").getAsLong() : 0;
            // The client sends the version it has; an older one gets the whole config.
            return online.get("version").getAsLong() > version ? online : versionOnly(online);
        });
        server.route("/config/gray", call -> state.object("gray_config"));
        server.route("/config/get", call -> {
            String key = call.body.has("key") ? call.body.get("key").getAsString() : "";
            JsonElement config = state.object("configs").get(key);
            if (config == null) {
                throw new ApiServer.ApiError(-1, "配置不存在");
            }
            return config;
        });

        // Request statistics: each upload is kept as received.
        server.route("/diagnosis/cdn/api", call -> store(state, "api", call));
        server.route("/diagnosis/cdn/image", call -> store(state, "image", call));
        server.route("/stat/profile", call -> store(state, "profile", call));

        // Members.
        server.route("/member/check_age", call -> {
            JsonObject member = state.member(call.mid);
            JsonObject answer = new JsonObject();
            // A guest or unknown member has nothing to choose; a member without an age must.
            answer.addProperty("has_age", member == null ? 0 : member.has("age") ? 1 : -1);
            return answer;
        });
        SettingsRoutes.register(server, state);
        WebRoutes.register(server, state);
        HomeRoutes.register(server, state);
        TopicRoutes.register(server, state);
        SearchRoutes.register(server, state);
        MemberRoutes.register(server, state);
        PostRoutes.register(server, state);
        MediaRoutes.register(server, state);
        PublishRoutes.register(server, state);
        AnswerRoutes.register(server, state);
        AdRoutes.register(server, state);
    }

    private static JsonObject versionOnly(JsonObject online) {
        JsonObject answer = new JsonObject();
        answer.add("version", online.get("version"));
        return answer;
    }

    private static JsonElement store(State state, String kind, ApiServer.Call call) {
        if (!state.object("stats").has(kind)) {
            state.object("stats").add(kind, new JsonArray());
        }
        state.object("stats").getAsJsonArray(kind).add(call.body);
        return null;
    }
}

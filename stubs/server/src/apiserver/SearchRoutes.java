// Part of the replacement for the app's API server (see ApiServer): search endpoints.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Topics, members and posts whose name or text holds the keyword q (case ignored), a page of
 * PAGE from offset; and the hot searches, the words searched most. The hot searches are kept in
 * "hot_searches" ({"word", "count"}): each first-page search counts its word.
 */
class SearchRoutes {
    static final int PAGE = 10;
    static final int HOT_SIZE = 10;

    static void register(ApiServer server, final State state) {
        server.route("/search/topic", call -> {
            JsonObject me = state.member(call.mid);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : state.array("topics")) {
                JsonObject topic = element.getAsJsonObject();
                if (matches(topic, "topic", call)) {
                    found.add(topicView(state, topic, me));
                }
            }
            return page(state, call, found);
        });

        server.route("/search/member", call -> {
            JsonObject me = state.member(call.mid);
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement element : state.array("members")) {
                JsonObject member = element.getAsJsonObject();
                if (matches(member, "name", call)) {
                    JsonObject view = HomeRoutes.memberView(member, me);
                    if (member.has("sign")) {
                        view.add("sign", member.get("sign"));
                    }
                    found.add(view);
                }
            }
            return page(state, call, found);
        });

        // Newest first, in the feeds' form.
        server.route("/search/post", call -> {
            JsonObject me = state.member(call.mid);
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement element : state.array("posts")) {
                posts.add(element.getAsJsonObject());
            }
            posts.sort((a, b) -> Long.compare(b.get("ct").getAsLong(), a.get("ct").getAsLong()));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject post : posts) {
                if (matches(post, "content", call)) {
                    found.add(HomeRoutes.postView(state, post, me));
                }
            }
            return page(state, call, found);
        });

        server.route("/search/hot", call -> {
            List<JsonObject> words = new ArrayList<>();
            for (JsonElement element : state.array("hot_searches")) {
                words.add(element.getAsJsonObject());
            }
            words.sort((a, b) -> Integer.compare(b.get("count").getAsInt(), a.get("count").getAsInt()));
            JsonArray list = new JsonArray();
            for (JsonObject word : words.subList(0, Math.min(HOT_SIZE, words.size()))) {
                list.add(word.deepCopy());
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });
    }

    private static String keyword(ApiServer.Call call) {
        return call.body.has("q") && !call.body.get("q").isJsonNull() ? call.body.get("q").getAsString().trim() : "";
    }

    /** An empty keyword matches nothing. */
    private static boolean matches(JsonObject item, String field, ApiServer.Call call) {
        String q = keyword(call).toLowerCase(Locale.ROOT);
        return !q.isEmpty() && item.has(field) && item.get(field).getAsString().toLowerCase(Locale.ROOT).contains(q);
    }

    /** The page of found items from offset; a first page counts the keyword as searched. */
    private static JsonObject page(State state, ApiServer.Call call, List<JsonObject> found) {
        long offset = call.body.has("offset") ? call.body.get("offset").getAsLong() : 0;
        if (offset == 0) {
            countSearch(state, keyword(call));
        }
        JsonArray list = new JsonArray();
        for (int i = (int) Math.min(offset, found.size()); i < found.size() && list.size() < PAGE; i++) {
            list.add(found.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("offset", offset + list.size());
        answer.addProperty("more", found.size() > offset + list.size() ? 1 : 0);
        return answer;
    }

    private static void countSearch(State state, String word) {
        if (word.isEmpty()) {
            return;
        }
        for (JsonElement element : state.array("hot_searches")) {
            JsonObject hot = element.getAsJsonObject();
            if (hot.get("word").getAsString().equalsIgnoreCase(word)) {
                hot.addProperty("count", hot.get("count").getAsInt() + 1);
                return;
            }
        }
        JsonObject hot = new JsonObject();
        hot.addProperty("word", word);
        hot.addProperty("count", 1);
        state.array("hot_searches").add(hot);
    }

    /**
     * A topic as the search shows it: its followers (members following it) under its
     * atts_title ("人关注" when it names none).
     */
    private static JsonObject topicView(State state, JsonObject topic, JsonObject me) {
        boolean followed = me != null && me.has("follow_topics") && me.getAsJsonArray("follow_topics").contains(topic.get("id"));
        JsonObject view = HomeRoutes.topicView(state, topic, followed);
        int partners = 0;
        for (JsonElement element : state.array("members")) {
            JsonObject member = element.getAsJsonObject();
            if (member.has("follow_topics") && member.getAsJsonArray("follow_topics").contains(topic.get("id"))) {
                partners++;
            }
        }
        view.addProperty("partners", partners);
        if (!view.has("atts_title")) {
            view.addProperty("atts_title", "人关注");
        }
        return view;
    }
}

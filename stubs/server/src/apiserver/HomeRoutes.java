// Part of the replacement for the app's API server (see ApiServer): home screen feed endpoints.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The home tabs' posts, the followed members' feed, members to follow, the followed-topics feed,
 * following members and setting profile fields. Posts live in "posts" (author "mid", topic
 * "topic_id", creation time "ct" in seconds, tabs they show in "tabs"); members keep whom they
 * follow in "follows" and their followed topics in "follow_topics".
 */
class HomeRoutes {
    static final int PAGE = 10;

    static void register(ApiServer server, final State state) {
        // A home tab's posts: "index" shows all, "follow-topic" those of the followed topics,
        // other tabs those listing the tab. "down": newer than offset (0: the newest page),
        // "up": older than offset.
        server.route("/index/recommend", call -> {
            String filter = string(call.body, "filter", "index");
            List<JsonObject> posts = new ArrayList<>();
            JsonObject me = state.member(call.mid);
            for (JsonObject post : postsNewestFirst(state)) {
                if ("index".equals(filter)
                        || ("follow-topic".equals(filter) && contains(me, "follow_topics", post.get("topic_id")))
                        || contains(post, "tabs", filter)) {
                    posts.add(post);
                }
            }
            return page(state, call, posts, "down".equals(string(call.body, "direction", "down")),
                    call.body.has("offset") ? call.body.get("offset").getAsLong() : 0);
        });

        // The followed members' posts, paged by time like the tabs. A member who follows nobody
        // is sent to the members to follow (go_suggest_page).
        server.route("/feed/list", call -> {
            JsonObject me = state.member(call.mid);
            JsonObject answer = new JsonObject();
            if (me == null || !me.has("follows") || me.getAsJsonArray("follows").size() == 0) {
                answer.add("list", new JsonArray());
                answer.addProperty("go_suggest_page", 1);
                return answer;
            }
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject post : postsNewestFirst(state)) {
                if (contains(me, "follows", post.get("mid"))) {
                    posts.add(post);
                }
            }
            boolean down = "down".equals(string(call.body, "direction", "down"));
            long upOffset = call.body.has("up_offset") ? call.body.get("up_offset").getAsLong() : 0;
            long downOffset = call.body.has("down_offset") ? call.body.get("down_offset").getAsLong() : 0;
            JsonObject page = page(state, call, posts, down, down ? upOffset : downOffset);
            JsonArray list = page.getAsJsonArray("list");
            answer.add("list", list);
            // A refresh with nothing shown yet replaces the list (more 1 when older follow); one
            // after shown posts brings the newer ones to put on top (more 0).
            answer.addProperty("more", down && upOffset > 0 ? 0 : page.get("more").getAsInt());
            answer.addProperty("up_offset", list.size() > 0 ? list.get(0).getAsJsonObject().get("ct").getAsLong() : upOffset);
            answer.addProperty("down_offset", list.size() > 0 ? list.get(list.size() - 1).getAsJsonObject().get("ct").getAsLong() : downOffset);
            answer.addProperty("go_suggest_page", 0);
            return answer;
        });

        // Members the caller doesn't follow (nor is), from offset.
        server.route("/feed/members", call -> {
            JsonObject me = state.member(call.mid);
            long offset = call.body.has("offset") ? call.body.get("offset").getAsLong() : 0;
            JsonArray list = new JsonArray();
            int index = 0;
            for (JsonElement element : state.array("members")) {
                JsonObject member = element.getAsJsonObject();
                if (member.get("id").getAsLong() == call.mid || contains(me, "follows", member.get("id"))) {
                    continue;
                }
                if (index++ >= offset && list.size() < PAGE) {
                    list.add(memberView(member, me));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            answer.addProperty("offset", offset + list.size());
            answer.addProperty("more", index > offset + list.size() ? 1 : 0);
            return answer;
        });

        server.route("/attention/follow", call -> follow(state, call, true));
        server.route("/attention/cancel", call -> follow(state, call, false));

        // Profile fields: type 0 the age group, 1 the gender.
        server.route("/account/update_info", call -> {
            JsonObject me = state.member(call.mid);
            if (me == null) {
                throw new ApiServer.ApiError(-11, "请先登录");
            }
            int type = call.body.get("type").getAsInt();
            me.addProperty(type == 0 ? "age_group" : "gender", call.body.get("value").getAsInt());
            if (type == 0) {
                me.addProperty("age", 0);
            }
            return new JsonObject();
        });

        // The followed topics (pinned first, by pin time), or recommended ones when none, with
        // the followed members in the header.
        server.route("/topic/feed", call -> {
            JsonObject me = state.member(call.mid);
            JsonArray followed = new JsonArray();
            JsonArray recommended = new JsonArray();
            for (JsonElement element : state.array("topics")) {
                JsonObject topic = element.getAsJsonObject();
                if (contains(me, "follow_topics", topic.get("id"))) {
                    followed.add(topicView(state, topic, true));
                } else {
                    recommended.add(topicView(state, topic, false));
                }
            }
            JsonArray members = new JsonArray();
            if (me != null && me.has("follows")) {
                for (JsonElement id : me.getAsJsonArray("follows")) {
                    JsonObject member = state.member(id.getAsLong());
                    if (member != null) {
                        JsonObject view = new JsonObject();
                        view.add("id", member.get("id"));
                        view.addProperty("avatar", member.has("avatar") ? member.get("avatar").getAsLong() : 0);
                        members.add(view);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("list", followed);
            if (followed.size() == 0) {
                answer.add("rec_list", recommended);
            }
            answer.add("members", members);
            answer.addProperty("status", members.size() > 0 ? 1 : 3);
            answer.addProperty("more", 0);
            return answer;
        });
    }

    private static JsonObject follow(State state, ApiServer.Call call, boolean follow) throws ApiServer.ApiError {
        JsonObject me = state.member(call.mid);
        if (me == null) {
            throw new ApiServer.ApiError(-11, "请先登录");
        }
        JsonElement target = call.body.get("mid");
        if (target == null || state.member(target.getAsLong()) == null) {
            throw new ApiServer.ApiError(-1, "用户不存在");
        }
        if (!me.has("follows")) {
            me.add("follows", new JsonArray());
        }
        JsonArray follows = me.getAsJsonArray("follows");
        follows.remove(target);
        if (follow) {
            follows.add(target);
        }
        return new JsonObject();
    }

    private static List<JsonObject> postsNewestFirst(State state) {
        List<JsonObject> posts = new ArrayList<>();
        for (JsonElement element : state.array("posts")) {
            posts.add(element.getAsJsonObject());
        }
        posts.sort((a, b) -> Long.compare(b.get("ct").getAsLong(), a.get("ct").getAsLong()));
        return posts;
    }

    /**
     * A page of posts (newest first): newer than offset going down (the newest page for 0),
     * older than offset going up.
     */
    private static JsonObject page(State state, ApiServer.Call call, List<JsonObject> posts, boolean down, long offset) {
        List<JsonObject> selected = new ArrayList<>();
        for (JsonObject post : posts) {
            long ct = post.get("ct").getAsLong();
            if (down ? (offset == 0 || ct > offset) : ct < offset) {
                selected.add(post);
            }
        }
        // Going down, the page nearest the offset: the newest ones on a first load.
        int from = down && offset > 0 ? Math.max(0, selected.size() - PAGE) : 0;
        int to = Math.min(selected.size(), from + PAGE);
        JsonObject me = state.member(call.mid);
        JsonArray list = new JsonArray();
        for (JsonObject post : selected.subList(from, to)) {
            list.add(postView(state, post, me));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("more", down && offset > 0 ? 0 : (selected.size() > to ? 1 : 0));
        answer.addProperty("offset", list.size() > 0 ? list.get(list.size() - 1).getAsJsonObject().get("ct").getAsLong() : offset);
        return answer;
    }

    /** A post as the app reads it: with its author and topic. */
    static JsonObject postView(State state, JsonObject post, JsonObject me) {
        JsonObject view = post.deepCopy();
        view.addProperty("c_type", 1);
        JsonObject author = state.member(post.get("mid").getAsLong());
        if (author != null) {
            view.add("member", memberView(author, me));
        }
        if (post.has("topic_id")) {
            for (JsonElement element : state.array("topics")) {
                if (element.getAsJsonObject().get("id").equals(post.get("topic_id"))) {
                    view.add("topic", topicView(state, element.getAsJsonObject(), contains(me, "follow_topics", post.get("topic_id"))));
                }
            }
        }
        PostRoutes.decorate(state, view, post, me);
        return view;
    }

    /** A member as the app reads it, with atted 1 when the caller follows them. */
    static JsonObject memberView(JsonObject member, JsonObject me) {
        JsonObject view = new JsonObject();
        view.add("id", member.get("id"));
        view.add("name", member.get("name"));
        view.addProperty("avatar", member.has("avatar") ? member.get("avatar").getAsLong() : 0);
        view.addProperty("gender", member.has("gender") ? member.get("gender").getAsInt() : 0);
        view.addProperty("official", member.has("official") ? member.get("official").getAsInt() : 0);
        view.addProperty("atted", contains(me, "follows", member.get("id")) ? 1 : 0);
        return view;
    }

    static JsonObject topicView(State state, JsonObject topic, boolean followed) {
        JsonObject view = topic.deepCopy();
        view.addProperty("atted", followed ? 1 : 0);
        int count = 0;
        String newest = null;
        long newestCt = 0;
        for (JsonElement element : state.array("posts")) {
            JsonObject post = element.getAsJsonObject();
            if (topic.get("id").equals(post.get("topic_id"))) {
                count++;
                if (post.get("ct").getAsLong() > newestCt) {
                    newestCt = post.get("ct").getAsLong();
                    newest = post.has("content") ? post.get("content").getAsString() : "";
                }
            }
        }
        view.addProperty("post_count", count);
        if (newest != null) {
            view.addProperty("newest", newest);
        }
        return view;
    }

    static boolean contains(JsonObject object, String arrayName, JsonElement value) {
        return object != null && value != null && object.has(arrayName) && object.getAsJsonArray(arrayName).contains(value);
    }

    private static boolean contains(JsonObject object, String arrayName, String value) {
        if (object == null || !object.has(arrayName)) {
            return false;
        }
        for (JsonElement element : object.getAsJsonArray(arrayName)) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String string(JsonObject body, String name, String fallback) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : fallback;
    }
}

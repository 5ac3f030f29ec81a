// Part of the replacement for the app's API server (see ApiServer): publishing endpoints (posts, the topic picker and the topic square's lists, moving a post to another topic).
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Publishing. The topic picker's categories are "topic_categories" (id, name, topics: topic ids);
 * members who may not publish are "publish_disabled" (member id: the reason), those forbidden in
 * a topic "topic_forbidden" (topic id: member ids). A new post goes into "posts" with the images
 * the member uploaded before ("uploads", see TopicRoutes' /upload/media).
 */
class PublishRoutes {
    static final int PAGE = 20;

    static void register(ApiServer server, final State state) {
        server.route("/account/check_enable", call -> {
            member(state, call);
            JsonObject disabled = state.object("publish_disabled");
            if (disabled.has(String.valueOf(call.mid))) {
                throw new ApiServer.ApiError(-32, disabled.get(String.valueOf(call.mid)).getAsString());
            }
            return new JsonObject();
        });

        server.route("/topic/is_forbidden", call -> {
            JsonObject answer = new JsonObject();
            answer.addProperty("forbidden", forbidden(state, call.body.has("tid") ? call.body.get("tid").getAsLong() : 0, call.mid));
            return answer;
        });

        // The picker opens on the first category.
        server.route("/topic/publish_init", call -> {
            JsonObject me = state.member(call.mid);
            JsonArray categories = new JsonArray();
            for (JsonElement element : state.array("topic_categories")) {
                JsonObject category = new JsonObject();
                category.add("id", element.getAsJsonObject().get("id"));
                category.add("name", element.getAsJsonObject().get("name"));
                categories.add(category);
            }
            if (categories.size() == 0) {
                throw new ApiServer.ApiError(-1, "没有话题分类");
            }
            long cid = categories.get(0).getAsJsonObject().get("id").getAsLong();
            JsonObject answer = page(state, cid, 0, me);
            answer.add("categories", categories);
            return answer;
        });

        server.route("/topic/list", call -> page(state, call.body.get("cid").getAsLong(),
                call.body.has("offset") ? call.body.get("offset").getAsInt() : 0, state.member(call.mid)));

        // Topics whose name holds the keyword.
        server.route("/topic/search", call -> {
            JsonObject me = state.member(call.mid);
            String q = call.body.has("q") ? call.body.get("q").getAsString().trim() : "";
            int offset = call.body.has("offset") ? call.body.get("offset").getAsInt() : 0;
            JsonArray found = new JsonArray();
            for (JsonElement element : state.array("topics")) {
                JsonObject topic = element.getAsJsonObject();
                if (!q.isEmpty() && topic.get("topic").getAsString().contains(q)) {
                    found.add(view(state, topic, me));
                }
            }
            return slice(found, offset);
        });

        // A new post: text, or images, or a poll, or a link, or a voice clip; always a topic.
        server.route("/post/create", call -> {
            JsonObject me = member(state, call);
            if (state.object("publish_disabled").has(String.valueOf(call.mid))) {
                throw new ApiServer.ApiError(-32, state.object("publish_disabled").get(String.valueOf(call.mid)).getAsString());
            }
            long tid = call.body.has("tid") ? call.body.get("tid").getAsLong() : 0;
            if (topic(state, tid) == null) {
                throw new ApiServer.ApiError(-1, "请选择话题");
            }
            if (forbidden(state, tid, call.mid)) {
                throw new ApiServer.ApiError(-1, "您在该话题内被禁止发帖");
            }
            String content = call.body.has("content") ? call.body.get("content").getAsString().trim() : "";
            JsonArray imgs = new JsonArray();
            if (call.body.has("imgs")) {
                for (JsonElement id : call.body.getAsJsonArray("imgs")) {
                    if (upload(state, id.getAsLong(), call.mid) == null) {
                        throw new ApiServer.ApiError(-1, "图片不存在");
                    }
                    JsonObject img = new JsonObject();
                    img.add("id", id);
                    img.addProperty("w", 600);
                    img.addProperty("h", 600);
                    imgs.add(img);
                }
            }
            boolean hasPoll = call.body.has("vote") && call.body.getAsJsonArray("vote").size() > 0;
            if (content.isEmpty() && imgs.size() == 0 && !hasPoll && !call.body.has("link") && !call.body.has("audio")) {
                throw new ApiServer.ApiError(-1, "请输入帖子内容");
            }
            JsonArray posts = state.array("posts");
            long id = 5001;
            for (JsonElement element : posts) {
                id = Math.max(id, element.getAsJsonObject().get("id").getAsLong() + 1);
            }
            JsonObject post = new JsonObject();
            post.addProperty("id", id);
            post.add("mid", me.get("id"));
            post.addProperty("content", content);
            post.addProperty("ct", System.currentTimeMillis() / 1000);
            post.addProperty("topic_id", tid);
            post.add("imgs", imgs);
            post.addProperty("likes", 0);
            post.addProperty("reviews", 0);
            post.addProperty("share", 0);
            // The poll's options, the link and the voice clip are kept as sent.
            if (hasPoll) {
                post.add("poll_options", call.body.get("vote"));
            }
            if (call.body.has("link")) {
                post.add("link", call.body.get("link"));
            }
            if (call.body.has("audio")) {
                post.add("audio", call.body.get("audio"));
            }
            posts.add(post);
            JsonObject answer = new JsonObject();
            answer.add("post", HomeRoutes.postView(state, post, me));
            return answer;
        });

        // The author moves a post to another topic (a post review took out of its topic).
        server.route("/topic/modify_post_topic", call -> {
            member(state, call);
            JsonObject post = PostRoutes.post(state, call.body.get("pid").getAsLong());
            if (post.get("mid").getAsLong() != call.mid) {
                throw new ApiServer.ApiError(-1, "只能修改自己的帖子");
            }
            long tid = call.body.get("tid").getAsLong();
            if (topic(state, tid) == null) {
                throw new ApiServer.ApiError(-1, "话题不存在");
            }
            if (forbidden(state, tid, call.mid)) {
                throw new ApiServer.ApiError(-1, "您在该话题内被禁止发帖");
            }
            post.addProperty("topic_id", tid);
            post.addProperty("status", 0);
            return new JsonObject();
        });
    }

    /**
     * A page of a category's topics, with the category's id. The square's categories: 0 holds
     * all topics, 1001 the topics the member follows.
     */
    private static JsonObject page(State state, long cid, int offset, JsonObject me) throws ApiServer.ApiError {
        JsonArray ids = null;
        for (JsonElement element : state.array("topic_categories")) {
            if (element.getAsJsonObject().get("id").getAsLong() == cid) {
                ids = element.getAsJsonObject().getAsJsonArray("topics");
            }
        }
        if (ids == null && (cid == 0 || cid == 1001)) {
            ids = new JsonArray();
            for (JsonElement element : state.array("topics")) {
                JsonElement id = element.getAsJsonObject().get("id");
                if (cid == 0 || HomeRoutes.contains(me, "follow_topics", id)) {
                    ids.add(id);
                }
            }
        }
        if (ids == null) {
            throw new ApiServer.ApiError(-1, "分类不存在");
        }
        JsonArray topics = new JsonArray();
        for (JsonElement tid : ids) {
            JsonObject topic = topic(state, tid.getAsLong());
            if (topic != null) {
                topics.add(view(state, topic, me));
            }
        }
        JsonObject answer = slice(topics, offset);
        answer.addProperty("cid", cid);
        return answer;
    }

    private static JsonObject slice(JsonArray all, int offset) {
        JsonArray list = new JsonArray();
        for (int i = offset; i < all.size() && i < offset + PAGE; i++) {
            list.add(all.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("offset", offset + list.size());
        answer.addProperty("more", offset + list.size() < all.size() ? 1 : 0);
        return answer;
    }

    private static JsonObject view(State state, JsonObject topic, JsonObject me) {
        JsonObject view = HomeRoutes.topicView(state, topic, HomeRoutes.contains(me, "follow_topics", topic.get("id")));
        if (topic.has("brief")) {
            view.add("list_show", topic.get("brief"));
        }
        return view;
    }

    private static boolean forbidden(State state, long tid, long mid) {
        JsonObject forbidden = state.object("topic_forbidden");
        String key = String.valueOf(tid);
        return forbidden.has(key) && forbidden.getAsJsonArray(key).contains(new com.google.gson.JsonPrimitive(mid));
    }

    private static JsonObject topic(State state, long tid) {
        for (JsonElement element : state.array("topics")) {
            if (element.getAsJsonObject().get("id").getAsLong() == tid) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject upload(State state, long id, long mid) {
        for (JsonElement element : state.array("uploads")) {
            JsonObject upload = element.getAsJsonObject();
            if (upload.get("id").getAsLong() == id && upload.get("mid").getAsLong() == mid) {
                return upload;
            }
        }
        return null;
    }

    private static JsonObject member(State state, ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = state.member(call.mid);
        if (me == null) {
            throw new ApiServer.ApiError(-11, "请先登录");
        }
        return me;
    }
}

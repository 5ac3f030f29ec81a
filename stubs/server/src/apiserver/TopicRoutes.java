// Part of the replacement for the app's API server (see ApiServer): topic endpoints.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * A topic's detail and posts, following it, its members by role, and its management by its
 * masters (role 4) and admins (role 2). Topics live in "topics" (brief, "atts_title" the word for
 * its members, "related" topic ids, "anonymous", "enable_guard"); who holds which role and what
 * waits for the masters is kept per topic id in "topic_manage": "admins" and "escorts" ({mid,
 * role, describe}), "contributors" ({mid, desc}), "applies" ({mid, type "escort" or "admin",
 * reason, status "agreed"/"denied" once decided}), "top_posts" ({pid, text, img_id}), "reports"
 * ({pid, count}), "deleted_posts" (the posts taken down, each with "del_mid", who took it
 * down), "report_proc_count", "check_status"/"check_detail" (the admins' review task),
 * "recruiting" (of admins), "guard_recruiting" (of escorts) and "retire_applies" (masters and
 * admins who asked to resign). A topic's members are the members whose "follow_topics" hold it.
 */
class TopicRoutes {
    static final int PAGE = 10;

    static void register(ApiServer server, final State state) {
        // The topic with the caller's role, its brief and counts, pinned posts, admins and
        // escorts, and its posts older than offset (0: the newest), a page at a time.
        server.route("/topic/detail", call -> {
            JsonObject topic = topic(state, call);
            JsonObject me = state.member(call.mid);
            JsonObject manage = manage(state, topic);
            long offset = call.body.has("offset") ? call.body.get("offset").getAsLong() : 0;
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement element : state.array("posts")) {
                JsonObject post = element.getAsJsonObject();
                if (topic.get("id").equals(post.get("topic_id")) && (offset == 0 || post.get("ct").getAsLong() < offset)) {
                    posts.add(post);
                }
            }
            posts.sort((a, b) -> Long.compare(b.get("ct").getAsLong(), a.get("ct").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject post : posts.subList(0, Math.min(PAGE, posts.size()))) {
                list.add(HomeRoutes.postView(state, post, me));
            }
            JsonObject answer = new JsonObject();
            answer.add("topic", topicView(state, topic, call.mid));
            answer.add("brief", topic.get("brief"));
            answer.addProperty("partners", followers(state, topic).size());
            answer.add("atts_title", topic.get("atts_title"));
            answer.add("top_posts", manage.getAsJsonArray("top_posts"));
            answer.add("admins", roleMembers(state, manage.getAsJsonArray("admins")));
            answer.add("escorts", roleMembers(state, manage.getAsJsonArray("escorts")));
            answer.add("list", list);
            answer.addProperty("offset", list.size() > 0 ? list.get(list.size() - 1).getAsJsonObject().get("ct").getAsLong() : offset);
            answer.addProperty("more", posts.size() > list.size() ? 1 : 0);
            return answer;
        });

        // The topics listed as related to one, with whether the caller follows them.
        server.route("/topic/related", call -> {
            JsonObject topic = topic(state, call);
            JsonObject me = state.member(call.mid);
            JsonArray list = new JsonArray();
            if (topic.has("related")) {
                for (JsonElement id : topic.getAsJsonArray("related")) {
                    JsonObject related = findTopic(state, id.getAsLong());
                    if (related != null) {
                        list.add(HomeRoutes.topicView(state, related, HomeRoutes.contains(me, "follow_topics", id)));
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });

        server.route("/topic/follow", call -> follow(state, call, true));
        server.route("/topic/cancel_follow", call -> follow(state, call, false));

        // A page of the topic's members not in a role, from offset; the first page also lists
        // the masters and admins, the escorts and the contributors.
        server.route("/topic/members", call -> {
            JsonObject topic = topic(state, call);
            JsonObject manage = manage(state, topic);
            int offset = call.body.has("offset") ? call.body.get("offset").getAsInt() : 0;
            JsonObject me = state.member(call.mid);
            List<JsonObject> members = new ArrayList<>();
            for (JsonObject member : followers(state, topic)) {
                if (role(manage, "admins", member.get("id").getAsLong()) == 0
                        && role(manage, "escorts", member.get("id").getAsLong()) == 0) {
                    members.add(member);
                }
            }
            JsonArray list = new JsonArray();
            for (JsonObject member : members.subList(Math.min(offset, members.size()), Math.min(offset + PAGE, members.size()))) {
                list.add(HomeRoutes.memberView(member, me));
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            answer.addProperty("offset", offset + list.size());
            answer.addProperty("more", members.size() > offset + list.size() ? 1 : 0);
            if (offset == 0) {
                answer.add("admins", roleMembers(state, manage.getAsJsonArray("admins")));
                answer.add("escorts", roleMembers(state, manage.getAsJsonArray("escorts")));
                JsonArray contributors = new JsonArray();
                for (JsonElement element : manage.getAsJsonArray("contributors")) {
                    JsonObject member = state.member(element.getAsJsonObject().get("mid").getAsLong());
                    if (member != null) {
                        JsonObject view = HomeRoutes.memberView(member, me);
                        view.add("contribute_desc", element.getAsJsonObject().get("desc"));
                        contributors.add(view);
                    }
                }
                answer.add("contributors", contributors);
            }
            return answer;
        });

        // A master opens ("open") or closes the recruiting of admins.
        server.route("/topic/recruit", call -> {
            JsonObject manage = manage(state, masterTopic(state, call));
            manage.addProperty("recruiting", "open".equals(call.body.get("status").getAsString()) ? 1 : 0);
            return new JsonObject();
        });

        // A master's decision: "fire" an admin, "agree" to or "refuse" an application.
        server.route("/topic/operate_member", call -> {
            JsonObject manage = manage(state, masterTopic(state, call));
            long mid = call.body.get("mid").getAsLong();
            String op = call.body.get("op").getAsString();
            if ("fire".equals(op)) {
                if (role(manage, "admins", mid) != 2) {
                    throw new ApiServer.ApiError(-1, "该用户不是小话事人");
                }
                remove(manage.getAsJsonArray("admins"), mid);
                return new JsonObject();
            }
            JsonObject apply = pendingApply(manage, mid);
            if (apply == null) {
                throw new ApiServer.ApiError(-1, "申请不存在");
            }
            if ("agree".equals(op)) {
                apply.addProperty("status", "agreed");
                JsonObject holder = new JsonObject();
                holder.addProperty("mid", mid);
                boolean escort = "escort".equals(apply.get("type").getAsString());
                holder.addProperty("role", escort ? 1 : 2);
                manage.getAsJsonArray(escort ? "escorts" : "admins").add(holder);
            } else if ("refuse".equals(op)) {
                apply.addProperty("status", "denied");
            } else {
                throw new ApiServer.ApiError(-1, "参数错误");
            }
            return new JsonObject();
        });

        // A master dismisses an escort.
        server.route("/topic/operate_escort", call -> {
            JsonObject manage = manage(state, masterTopic(state, call));
            long mid = call.body.get("mid").getAsLong();
            if (role(manage, "escorts", mid) == 0) {
                throw new ApiServer.ApiError(-1, "该用户不是护卫队成员");
            }
            remove(manage.getAsJsonArray("escorts"), mid);
            return new JsonObject();
        });

        // A master or admin asks to resign ("retire"); the request waits for review.
        server.route("/topic/operate_self", call -> {
            JsonObject manage = manage(state, topic(state, call));
            if (role(manage, "admins", call.mid) == 0) {
                throw new ApiServer.ApiError(-1, "你不是本话题的话事人");
            }
            if (!"retire".equals(call.body.get("op").getAsString())) {
                throw new ApiServer.ApiError(-1, "参数错误");
            }
            if (!manage.has("retire_applies")) {
                manage.add("retire_applies", new JsonArray());
            }
            manage.getAsJsonArray("retire_applies").remove(new JsonPrimitive(call.mid));
            manage.getAsJsonArray("retire_applies").add(call.mid);
            return new JsonObject();
        });

        // The applications of a type ("escort", "admin"), for a master.
        server.route("/topic/applies", call -> {
            JsonObject manage = manage(state, masterTopic(state, call));
            String type = call.body.has("type") ? call.body.get("type").getAsString() : "escort";
            JsonObject me = state.member(call.mid);
            JsonArray list = new JsonArray();
            for (JsonElement element : manage.getAsJsonArray("applies")) {
                JsonObject apply = element.getAsJsonObject();
                JsonObject member = state.member(apply.get("mid").getAsLong());
                if (member != null && type.equals(apply.get("type").getAsString())) {
                    JsonObject view = HomeRoutes.memberView(member, me);
                    view.add("reason", apply.get("reason"));
                    String status = apply.has("status") ? apply.get("status").getAsString() : "";
                    view.addProperty("agreed", "agreed".equals(status));
                    view.addProperty("denied", "denied".equals(status));
                    list.add(view);
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });

        // The reported posts, most reported first, with the counts and the caller's review task,
        // for a master or admin.
        server.route("/topic/reported_posts", call -> {
            JsonObject topic = topic(state, call);
            JsonObject manage = manage(state, topic);
            if (role(manage, "admins", call.mid) == 0) {
                throw new ApiServer.ApiError(-1, "你不是本话题的话事人");
            }
            List<JsonObject> reports = new ArrayList<>();
            for (JsonElement element : manage.getAsJsonArray("reports")) {
                reports.add(element.getAsJsonObject());
            }
            reports.sort((a, b) -> Integer.compare(b.get("count").getAsInt(), a.get("count").getAsInt()));
            List<JsonObject> posts = new ArrayList<>();
            for (JsonObject report : reports) {
                JsonObject post = findPost(state, report.get("pid").getAsLong());
                if (post != null) {
                    posts.add(post);
                }
            }
            JsonObject answer = postPage(state, posts, call);
            answer.addProperty("post_report_count", reports.size());
            answer.addProperty("proc_count", manage.has("report_proc_count") ? manage.get("report_proc_count").getAsInt() : 0);
            answer.addProperty("check_status", manage.has("check_status") ? manage.get("check_status").getAsInt() : 0);
            answer.add("check_detail", manage.get("check_detail"));
            return answer;
        });

        // A master pins a post of the topic with a title and a cover, or changes a pinned one.
        server.route("/topic/top_post", call -> {
            JsonObject topic = masterTopic(state, call);
            long pid = call.body.get("pid").getAsLong();
            JsonObject post = findPost(state, pid);
            if (post == null || !topic.get("id").equals(post.get("topic_id"))) {
                throw new ApiServer.ApiError(-1, "帖子不在本话题");
            }
            String text = call.body.has("text") ? call.body.get("text").getAsString().trim() : "";
            if (text.isEmpty()) {
                throw new ApiServer.ApiError(-1, "请输入置顶标题");
            }
            JsonArray tops = manage(state, topic).getAsJsonArray("top_posts");
            JsonObject top = null;
            for (JsonElement element : tops) {
                if (element.getAsJsonObject().get("pid").getAsLong() == pid) {
                    top = element.getAsJsonObject();
                }
            }
            if (top == null) {
                top = new JsonObject();
                top.addProperty("pid", pid);
                tops.add(top);
            }
            top.addProperty("text", text);
            top.add("img_id", call.body.get("img_id"));
            return new JsonObject();
        });

        // A master unpins a post.
        server.route("/topic/cancel_top_post", call -> {
            JsonArray tops = manage(state, masterTopic(state, call)).getAsJsonArray("top_posts");
            long pid = call.body.get("pid").getAsLong();
            for (int i = 0; i < tops.size(); i++) {
                if (tops.get(i).getAsJsonObject().get("pid").getAsLong() == pid) {
                    tops.remove(i);
                    return new JsonObject();
                }
            }
            throw new ApiServer.ApiError(-1, "帖子没有置顶");
        });

        // A master changes the topic's name and brief.
        server.route("/topic/update", call -> {
            JsonObject topic = masterTopic(state, call);
            String name = call.body.has("topic") ? call.body.get("topic").getAsString().trim() : "";
            if (name.isEmpty()) {
                throw new ApiServer.ApiError(-1, "请输入话题名称");
            }
            topic.addProperty("topic", name);
            topic.addProperty("brief", call.body.has("brief") ? call.body.get("brief").getAsString().trim() : "");
            return new JsonObject();
        });

        // The posts a member took down in the topic, a page at a time, for a master.
        server.route("/topic/deleted_posts", call -> {
            JsonObject manage = manage(state, masterTopic(state, call));
            long mid = call.body.get("mid").getAsLong();
            List<JsonObject> posts = new ArrayList<>();
            for (JsonElement element : manage.getAsJsonArray("deleted_posts")) {
                if (element.getAsJsonObject().get("del_mid").getAsLong() == mid) {
                    posts.add(element.getAsJsonObject());
                }
            }
            return postPage(state, posts, call);
        });

        // A media file a member uploads (a pinned post's own cover): kept with its size.
        server.route("/upload/media", call -> {
            if (call.mid == 0) {
                throw new ApiServer.ApiError(-11, "请先登录");
            }
            JsonArray uploads = state.array("uploads");
            JsonObject upload = new JsonObject();
            upload.addProperty("id", 90000 + uploads.size());
            upload.addProperty("mid", call.mid);
            upload.add("type", call.body.get("type"));
            upload.addProperty("size", java.util.Base64.getDecoder().decode(call.body.get("data").getAsString()).length);
            uploads.add(upload);
            JsonObject answer = new JsonObject();
            answer.add("id", upload.get("id"));
            return answer;
        });
    }

    private static JsonObject follow(State state, ApiServer.Call call, boolean follow) throws ApiServer.ApiError {
        JsonObject me = state.member(call.mid);
        if (me == null) {
            throw new ApiServer.ApiError(-11, "请先登录");
        }
        JsonObject topic = topic(state, call);
        if (!me.has("follow_topics")) {
            me.add("follow_topics", new JsonArray());
        }
        JsonArray followed = me.getAsJsonArray("follow_topics");
        followed.remove(topic.get("id"));
        if (follow) {
            followed.add(topic.get("id"));
        }
        return new JsonObject();
    }

    /**
     * The page of the posts from the request's offset, as the app reads them, with the next
     * offset and whether more follow.
     */
    private static JsonObject postPage(State state, List<JsonObject> posts, ApiServer.Call call) {
        int offset = call.body.has("offset") ? call.body.get("offset").getAsInt() : 0;
        JsonObject me = state.member(call.mid);
        JsonArray list = new JsonArray();
        for (JsonObject post : posts.subList(Math.min(offset, posts.size()), Math.min(offset + PAGE, posts.size()))) {
            list.add(HomeRoutes.postView(state, post, me));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("offset", Math.min(offset + PAGE, posts.size()));
        answer.addProperty("more", posts.size() > offset + PAGE ? 1 : 0);
        return answer;
    }

    /** The topic the request names by "tid". */
    private static JsonObject topic(State state, ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject topic = call.body.has("tid") ? findTopic(state, call.body.get("tid").getAsLong()) : null;
        if (topic == null) {
            throw new ApiServer.ApiError(-1, "话题不存在");
        }
        return topic;
    }

    /** The topic the request names, when the caller is one of its masters. */
    private static JsonObject masterTopic(State state, ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject topic = topic(state, call);
        if (role(manage(state, topic), "admins", call.mid) != 4) {
            throw new ApiServer.ApiError(-1, "你不是本话题的大话事人");
        }
        return topic;
    }

    private static JsonObject findTopic(State state, long id) {
        for (JsonElement element : state.array("topics")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject findPost(State state, long id) {
        for (JsonElement element : state.array("posts")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The topic's management data, with its lists created empty when absent. */
    private static JsonObject manage(State state, JsonObject topic) {
        JsonObject all = state.object("topic_manage");
        String id = topic.get("id").getAsString();
        if (!all.has(id)) {
            all.add(id, new JsonObject());
        }
        JsonObject manage = all.getAsJsonObject(id);
        for (String list : new String[]{"admins", "escorts", "contributors", "applies", "top_posts", "reports", "deleted_posts"}) {
            if (!manage.has(list)) {
                manage.add(list, new JsonArray());
            }
        }
        return manage;
    }

    /** The member's role in the list ("admins", "escorts"); 0 when not in it. */
    private static int role(JsonObject manage, String list, long mid) {
        for (JsonElement element : manage.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("mid").getAsLong() == mid) {
                return element.getAsJsonObject().get("role").getAsInt();
            }
        }
        return 0;
    }

    private static void remove(JsonArray holders, long mid) {
        for (int i = 0; i < holders.size(); i++) {
            if (holders.get(i).getAsJsonObject().get("mid").getAsLong() == mid) {
                holders.remove(i);
                return;
            }
        }
    }

    private static JsonObject pendingApply(JsonObject manage, long mid) {
        for (JsonElement element : manage.getAsJsonArray("applies")) {
            JsonObject apply = element.getAsJsonObject();
            if (apply.get("mid").getAsLong() == mid && !apply.has("status")) {
                return apply;
            }
        }
        return null;
    }

    private static List<JsonObject> followers(State state, JsonObject topic) {
        List<JsonObject> followers = new ArrayList<>();
        for (JsonElement element : state.array("members")) {
            if (HomeRoutes.contains(element.getAsJsonObject(), "follow_topics", topic.get("id"))) {
                followers.add(element.getAsJsonObject());
            }
        }
        return followers;
    }

    /** Role holders as the app reads them: the member with topic_role and describe. */
    private static JsonArray roleMembers(State state, JsonArray holders) {
        JsonArray list = new JsonArray();
        for (JsonElement element : holders) {
            JsonObject holder = element.getAsJsonObject();
            JsonObject member = state.member(holder.get("mid").getAsLong());
            if (member != null) {
                JsonObject view = HomeRoutes.memberView(member, null);
                view.add("topic_role", holder.get("role"));
                view.add("describe", holder.get("describe"));
                list.add(view);
            }
        }
        return list;
    }

    /**
     * The topic as its detail shows it: with the caller's role (4 master, 2 admin), whether they
     * follow it, the recruiting and the applications waiting.
     */
    private static JsonObject topicView(State state, JsonObject topic, long mid) {
        JsonObject me = state.member(mid);
        JsonObject manage = manage(state, topic);
        JsonObject view = HomeRoutes.topicView(state, topic, HomeRoutes.contains(me, "follow_topics", topic.get("id")));
        int role = role(manage, "admins", mid);
        view.addProperty("role", role);
        view.addProperty("isadm", role > 0 ? 1 : 0);
        view.addProperty("recruiting", manage.has("recruiting") ? manage.get("recruiting").getAsInt() : 0);
        int adminApplies = 0;
        int escortApplies = 0;
        for (JsonElement element : manage.getAsJsonArray("applies")) {
            JsonObject apply = element.getAsJsonObject();
            if (!apply.has("status")) {
                if ("escort".equals(apply.get("type").getAsString())) {
                    escortApplies++;
                } else {
                    adminApplies++;
                }
            }
        }
        view.addProperty("apply_num", adminApplies);
        view.addProperty("guard_recruiting", manage.has("guard_recruiting") ? manage.get("guard_recruiting").getAsInt() : 0);
        view.addProperty("guard_apply_num", escortApplies);
        view.addProperty("part_num", topic.has("parts") ? topic.getAsJsonArray("parts").size() : 0);
        return view;
    }
}

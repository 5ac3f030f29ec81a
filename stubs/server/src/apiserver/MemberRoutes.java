// Part of the replacement for the app's API server (see ApiServer): member endpoints.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A member's details, followers, follows, comments and followed topics, and the members who liked
 * a video with taking back one's own like or dislike. Members keep whom they follow in "follows"
 * and their topics in "follow_topics"; comments live in "comments" (author "mid", post "pid",
 * text "review", "likes", time "ct"); video votes in "video_likes" (video "vid", post "pid",
 * member "mid", "type" 1 like or -1 dislike, "count" the times liked, 1 when absent).
 */
class MemberRoutes {
    static final int PAGE = 20;

    static void register(ApiServer server, final State state) {
        server.route("/member/detail", call -> {
            JsonObject member = existing(state, call.body);
            JsonObject view = memberView(state, member, state.member(call.mid));
            view.addProperty("follow_count", member.has("follows") ? member.getAsJsonArray("follows").size() : 0);
            view.addProperty("fans_count", fansOf(state, member.get("id")).size());
            return view;
        });

        // The member's followers and follows, as the caller sees them.
        server.route("/member/fans", call -> {
            JsonObject member = existing(state, call.body);
            return page(call, memberViews(state, fansOf(state, member.get("id")), state.member(call.mid)));
        });
        server.route("/member/follows", call -> {
            JsonObject member = existing(state, call.body);
            List<JsonObject> follows = new ArrayList<>();
            if (member.has("follows")) {
                for (JsonElement id : member.getAsJsonArray("follows")) {
                    JsonObject followed = state.member(id.getAsLong());
                    if (followed != null) {
                        follows.add(followed);
                    }
                }
            }
            return page(call, memberViews(state, follows, state.member(call.mid)));
        });

        // The member's comments with their posts: "new" newest first, "hot" most liked first.
        server.route("/member/comments", call -> {
            JsonObject member = existing(state, call.body);
            boolean hot = call.body.has("sort") && "hot".equals(call.body.get("sort").getAsString());
            List<JsonObject> comments = new ArrayList<>();
            for (JsonElement element : state.array("comments")) {
                if (element.getAsJsonObject().get("mid").equals(member.get("id"))) {
                    comments.add(element.getAsJsonObject());
                }
            }
            comments.sort((a, b) -> hot ? Integer.compare(number(b, "likes"), number(a, "likes"))
                    : Long.compare(b.get("ct").getAsLong(), a.get("ct").getAsLong()));
            List<JsonElement> items = new ArrayList<>();
            for (JsonObject comment : comments) {
                JsonObject item = new JsonObject();
                item.add("review", comment);
                JsonObject post = find(state.array("posts"), comment.get("pid"));
                if (post != null) {
                    item.add("post", post);
                }
                items.add(item);
            }
            return page(call, items);
        });

        // The topics the member follows, with the caller's follow state and their post counts.
        server.route("/member/topics", call -> {
            JsonObject member = existing(state, call.body);
            JsonObject me = state.member(call.mid);
            List<JsonElement> topics = new ArrayList<>();
            if (member.has("follow_topics")) {
                for (JsonElement id : member.getAsJsonArray("follow_topics")) {
                    JsonObject topic = find(state.array("topics"), id);
                    if (topic == null) {
                        continue;
                    }
                    JsonObject view = topic.deepCopy();
                    view.addProperty("atted", contains(me, "follow_topics", id) ? 1 : 0);
                    int count = 0;
                    for (JsonElement post : state.array("posts")) {
                        if (id.equals(post.getAsJsonObject().get("topic_id"))) {
                            count++;
                        }
                    }
                    view.addProperty("post_count", count);
                    topics.add(view);
                }
            }
            return page(call, topics);
        });

        // Those who liked the video, with how many times each did.
        server.route("/video/liked_members", call -> {
            JsonObject me = state.member(call.mid);
            List<JsonElement> members = new ArrayList<>();
            for (JsonElement element : state.array("video_likes")) {
                JsonObject vote = element.getAsJsonObject();
                JsonObject member = state.member(vote.get("mid").getAsLong());
                if (vote.get("vid").equals(call.body.get("vid")) && number(vote, "type") == 1 && member != null) {
                    JsonObject view = memberView(state, member, me);
                    view.addProperty("liken", vote.has("count") ? number(vote, "count") : 1);
                    members.add(view);
                }
            }
            return page(call, members);
        });
        server.route("/video/cancel_like", call -> cancelVote(state, call, 1));
        server.route("/video/cancel_dislike", call -> cancelVote(state, call, -1));
    }

    /** Removes the caller's vote of that type on the video; an error when there is none. */
    private static JsonObject cancelVote(State state, ApiServer.Call call, int type) throws ApiServer.ApiError {
        if (state.member(call.mid) == null) {
            throw new ApiServer.ApiError(-11, "请先登录");
        }
        JsonArray votes = state.array("video_likes");
        for (int i = 0; i < votes.size(); i++) {
            JsonObject vote = votes.get(i).getAsJsonObject();
            if (vote.get("vid").equals(call.body.get("vid")) && vote.get("mid").getAsLong() == call.mid
                    && number(vote, "type") == type) {
                votes.remove(i);
                return new JsonObject();
            }
        }
        throw new ApiServer.ApiError(-1, type == 1 ? "你还没有顶过" : "你还没有踩过");
    }

    /** The member the body's "mid" names; an error when there is none. */
    private static JsonObject existing(State state, JsonObject body) throws ApiServer.ApiError {
        JsonObject member = body.has("mid") ? state.member(body.get("mid").getAsLong()) : null;
        if (member == null) {
            throw new ApiServer.ApiError(-1, "用户不存在");
        }
        return member;
    }

    private static List<JsonObject> fansOf(State state, JsonElement id) {
        List<JsonObject> fans = new ArrayList<>();
        for (JsonElement element : state.array("members")) {
            if (contains(element.getAsJsonObject(), "follows", id)) {
                fans.add(element.getAsJsonObject());
            }
        }
        return fans;
    }

    private static List<JsonElement> memberViews(State state, List<JsonObject> members, JsonObject me) {
        List<JsonElement> views = new ArrayList<>();
        for (JsonObject member : members) {
            views.add(memberView(state, member, me));
        }
        return views;
    }

    /**
     * A member as the app reads it. atted: 1 when the caller follows them, 2 when they also follow
     * the caller, 0 otherwise.
     */
    private static JsonObject memberView(State state, JsonObject member, JsonObject me) {
        JsonObject view = new JsonObject();
        view.add("id", member.get("id"));
        view.add("name", member.get("name"));
        view.addProperty("avatar", member.has("avatar") ? member.get("avatar").getAsLong() : 0);
        view.addProperty("gender", member.has("gender") ? member.get("gender").getAsInt() : 0);
        view.addProperty("official", member.has("official") ? member.get("official").getAsInt() : 0);
        if (member.has("sign")) {
            view.add("sign", member.get("sign"));
        }
        view.addProperty("registered", true);
        int atted = 0;
        if (contains(me, "follows", member.get("id"))) {
            atted = contains(member, "follows", me.get("id")) ? 2 : 1;
        }
        view.addProperty("atted", atted);
        return view;
    }

    /** The items from the body's offset: a page, the next offset and whether more follow. */
    private static JsonObject page(ApiServer.Call call, List<JsonElement> items) {
        int offset = call.body.has("offset") ? call.body.get("offset").getAsInt() : 0;
        int to = Math.min(items.size(), offset + PAGE);
        JsonArray list = new JsonArray();
        for (int i = offset; i < to; i++) {
            list.add(items.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("offset", Math.max(offset, to));
        answer.addProperty("more", to < items.size() ? 1 : 0);
        return answer;
    }

    private static JsonObject find(JsonArray array, JsonElement id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").equals(id)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static int number(JsonObject object, String name) {
        return object.has(name) ? object.get(name).getAsInt() : 0;
    }

    private static boolean contains(JsonObject object, String arrayName, JsonElement value) {
        return object != null && value != null && object.has(arrayName) && object.getAsJsonArray(arrayName).contains(value);
    }
}

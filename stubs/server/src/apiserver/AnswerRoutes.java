// Part of the replacement for the app's API server (see ApiServer): question and answer endpoints.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Questions live in "questions" (asker "mid", topic "tid", "title", "content", time "ct", video
 * ids "videos", and the members invited to answer in "invited"). The members offered for
 * invitation are those who follow the question's topic, but the asker.
 */
class AnswerRoutes {

    static void register(ApiServer server, final State state) {
        server.route("/question/create", call -> {
            JsonObject me = member(state, call);
            long tid = call.body.has("tid") ? call.body.get("tid").getAsLong() : 0;
            JsonObject topic = topic(state, tid);
            if (topic == null) {
                throw new ApiServer.ApiError(-1, "请选择话题");
            }
            String title = call.body.has("title") ? call.body.get("title").getAsString().trim() : "";
            if (title.length() < 5 || title.length() > 40) {
                throw new ApiServer.ApiError(-1, "问题需为5到40个字");
            }
            JsonArray questions = state.array("questions");
            long id = 8001;
            for (JsonElement element : questions) {
                id = Math.max(id, element.getAsJsonObject().get("id").getAsLong() + 1);
            }
            JsonObject question = new JsonObject();
            question.addProperty("id", id);
            question.add("mid", me.get("id"));
            question.addProperty("tid", tid);
            question.addProperty("title", title);
            question.addProperty("content", call.body.has("content") ? call.body.get("content").getAsString() : "");
            question.addProperty("ct", System.currentTimeMillis() / 1000);
            question.add("videos", call.body.has("videos") ? call.body.get("videos") : new JsonArray());
            question.add("invited", new JsonArray());
            questions.add(question);

            JsonObject post = new JsonObject();
            post.addProperty("id", id);
            post.addProperty("content", title);
            post.add("ct", question.get("ct"));
            post.add("member", HomeRoutes.memberView(me, me));
            post.add("topic", HomeRoutes.topicView(state, topic, HomeRoutes.contains(me, "follow_topics", topic.get("id"))));
            JsonObject answer = new JsonObject();
            answer.add("post", post);
            return answer;
        });

        server.route("/question/invitations", call -> {
            JsonObject me = member(state, call);
            JsonObject answer = new JsonObject();
            answer.add("list", invitees(state, call.body.get("tid").getAsLong(), me));
            return answer;
        });

        // The offered members are invited to the asker's question.
        server.route("/question/invite", call -> {
            JsonObject me = member(state, call);
            JsonObject question = null;
            for (JsonElement element : state.array("questions")) {
                if (element.getAsJsonObject().get("id").getAsLong() == call.body.get("id").getAsLong()) {
                    question = element.getAsJsonObject();
                }
            }
            if (question == null || question.get("mid").getAsLong() != call.mid) {
                throw new ApiServer.ApiError(-1, "问题不存在");
            }
            JsonArray invited = question.getAsJsonArray("invited");
            for (JsonElement invitee : invitees(state, question.get("tid").getAsLong(), me)) {
                if (!invited.contains(invitee.getAsJsonObject().get("id"))) {
                    invited.add(invitee.getAsJsonObject().get("id"));
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("url", "https://" + call.host + "/question/" + question.get("id").getAsLong());
            return answer;
        });
    }

    private static JsonArray invitees(State state, long tid, JsonObject me) {
        JsonArray list = new JsonArray();
        for (JsonElement element : state.array("members")) {
            JsonObject member = element.getAsJsonObject();
            if (member.get("id").equals(me.get("id"))) {
                continue;
            }
            if (member.has("follow_topics") && member.getAsJsonArray("follow_topics").contains(new com.google.gson.JsonPrimitive(tid))) {
                JsonObject invitee = new JsonObject();
                invitee.add("id", member.get("id"));
                invitee.add("name", member.get("name"));
                invitee.addProperty("avatar", member.has("avatar") ? member.get("avatar").getAsLong() : 0);
                list.add(invitee);
            }
        }
        return list;
    }

    private static JsonObject topic(State state, long tid) {
        for (JsonElement element : state.array("topics")) {
            if (element.getAsJsonObject().get("id").getAsLong() == tid) {
                return element.getAsJsonObject();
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

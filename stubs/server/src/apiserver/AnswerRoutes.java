// Part of the replacement for the app's API server (see ApiServer): question and answer endpoints.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Questions live in "questions" (asker "mid", topic "tid", "title", "content", time "ct", video
 * ids "videos", and the members invited to answer in "invited"). The members offered for
 * invitation are those who follow the question's topic, but the asker. Answers live in "answers"
 * (question "qid", writer "mid", "content", "ct", "likes") with their "comments" (answer "pid",
 * writer "mid", "review", "ct", for a reply to another comment the answer as "prid" and that
 * comment as "sid"); PostRoutes' comment endpoints read and write them through this class.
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

        // A question with its answers, most liked first, each with its comments.
        server.route("/question/detail", call -> {
            JsonObject me = state.member(call.mid);
            JsonObject question = question(state, call.body.get("question_id").getAsLong());
            if (question == null) {
                throw new ApiServer.ApiError(-1, "帖子不存在");
            }
            java.util.List<JsonObject> answers = new java.util.ArrayList<>();
            for (JsonElement element : state.array("answers")) {
                if (element.getAsJsonObject().get("qid").equals(question.get("id"))) {
                    answers.add(element.getAsJsonObject());
                }
            }
            answers.sort((a, b) -> Long.compare(b.get("likes").getAsLong(), a.get("likes").getAsLong()));
            JsonArray list = new JsonArray();
            for (JsonObject answer : answers) {
                list.add(answerView(state, answer));
            }
            JsonObject post = new JsonObject();
            post.add("id", question.get("id"));
            post.add("content", question.get("title"));
            post.add("ct", question.get("ct"));
            post.addProperty("reviews", answers.size());
            JsonObject asker = state.member(question.get("mid").getAsLong());
            if (asker != null) {
                post.add("member", HomeRoutes.memberView(asker, me));
            }
            JsonObject topic = topic(state, question.get("tid").getAsLong());
            if (topic != null) {
                post.add("topic", HomeRoutes.topicView(state, topic, me != null && HomeRoutes.contains(me, "follow_topics", topic.get("id"))));
            }
            JsonObject detail = new JsonObject();
            detail.add("post", post);
            detail.add("answers", list);
            detail.addProperty("sort", "hot");
            detail.addProperty("next_cb", 0);
            detail.addProperty("more", 0);
            return detail;
        });

        // A new answer to a question: text, or images.
        server.route("/question/answer", call -> {
            JsonObject me = member(state, call);
            JsonObject question = question(state, call.body.get("question_id").getAsLong());
            if (question == null) {
                throw new ApiServer.ApiError(-1, "帖子不存在");
            }
            String content = call.body.has("content") ? call.body.get("content").getAsString().trim() : "";
            if (content.isEmpty() && !call.body.has("imgs")) {
                throw new ApiServer.ApiError(-1, "回答不能为空");
            }
            JsonArray answers = state.array("answers");
            long id = 9001;
            int count = 1;
            for (JsonElement element : answers) {
                id = Math.max(id, element.getAsJsonObject().get("id").getAsLong() + 1);
                if (element.getAsJsonObject().get("qid").equals(question.get("id"))) {
                    count++;
                }
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            answer.add("qid", question.get("id"));
            answer.add("mid", me.get("id"));
            answer.addProperty("content", content);
            answer.addProperty("ct", System.currentTimeMillis() / 1000);
            answer.addProperty("likes", 0);
            answer.add("comments", new JsonArray());
            answers.add(answer);

            JsonObject post = new JsonObject();
            post.addProperty("id", id);
            post.addProperty("content", content);
            post.add("ct", answer.get("ct"));
            post.add("member", HomeRoutes.memberView(me, me));
            JsonObject result = new JsonObject();
            result.add("post", post);
            result.addProperty("reviews", count);
            return result;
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

    private static JsonObject question(State state, long id) {
        for (JsonElement element : state.array("questions")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    /** The answer with that id or holding the comment with that id, or null. */
    static JsonObject answerOf(State state, long id) {
        for (JsonElement element : state.array("answers")) {
            JsonObject answer = element.getAsJsonObject();
            if (answer.get("id").getAsLong() == id || commentOf(answer, id) != null) {
                return answer;
            }
        }
        return null;
    }

    /** The answer's comment with that id, or null. */
    static JsonObject commentOf(JsonObject answer, long id) {
        for (JsonObject comment : comments(answer)) {
            if (comment.get("id").getAsLong() == id) {
                return comment;
            }
        }
        return null;
    }

    /** The answer's comments, oldest first. */
    static List<JsonObject> comments(JsonObject answer) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : answer.getAsJsonArray("comments")) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    /** A text comment on the answer; rid, when one of its comments, is the comment replied to. */
    static JsonObject addComment(State state, ApiServer.Call call, JsonObject me, JsonObject answer) throws ApiServer.ApiError {
        String text = call.body.has("review") ? call.body.get("review").getAsString().trim() : "";
        if (text.isEmpty()) {
            throw new ApiServer.ApiError(-1, "评论内容不能为空");
        }
        long id = 9101;
        for (JsonElement element : state.array("answers")) {
            for (JsonObject other : comments(element.getAsJsonObject())) {
                id = Math.max(id, other.get("id").getAsLong() + 1);
            }
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", id);
        comment.add("pid", answer.get("id"));
        comment.add("mid", me.get("id"));
        comment.addProperty("review", text);
        comment.addProperty("ct", System.currentTimeMillis() / 1000);
        long rid = call.body.get("rid").getAsLong();
        if (rid != answer.get("id").getAsLong()) {
            comment.add("prid", answer.get("id"));
            comment.addProperty("sid", rid);
        }
        answer.getAsJsonArray("comments").add(comment);
        JsonObject result = new JsonObject();
        result.add("review", PostRoutes.commentView(state, comment, me, false));
        result.addProperty("reviews", answer.getAsJsonArray("comments").size());
        return result;
    }

    /** An answer as the app reads a comment: its writer, text, likes and its comments. */
    static JsonObject answerView(State state, JsonObject answer) {
        JsonObject view = new JsonObject();
        view.add("id", answer.get("id"));
        view.add("pid", answer.get("qid"));
        view.add("mid", answer.get("mid"));
        JsonObject writer = state.member(answer.get("mid").getAsLong());
        view.add("mname", writer != null ? writer.get("name") : null);
        view.add("review", answer.get("content"));
        view.add("likes", answer.get("likes"));
        view.add("ct", answer.get("ct"));
        JsonArray subs = new JsonArray();
        for (JsonElement element : answer.getAsJsonArray("comments")) {
            JsonObject comment = element.getAsJsonObject();
            JsonObject sub = new JsonObject();
            sub.add("id", comment.get("id"));
            sub.add("mid", comment.get("mid"));
            JsonObject author = state.member(comment.get("mid").getAsLong());
            sub.add("mname", author != null ? author.get("name") : null);
            sub.add("review", comment.get("review"));
            subs.add(sub);
        }
        view.addProperty("sub_reviews_count", subs.size());
        view.add("sub_reviews", subs);
        return view;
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

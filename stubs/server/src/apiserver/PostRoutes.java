// Part of the replacement for the app's API server (see ApiServer): post action, comment, share, report, favourite and topic part endpoints.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * What members do with posts and comments. A post's up and down voters are kept in its
 * "up_mids"/"down_mids" (its "likes" counts up less down), its poll in "post_votes" by post id
 * (the choice of each voter in "voters"); comments live in "comments" (post "pid", writer "mid",
 * "review", time "ct", for a reply the thread's first comment "prid" and the answered comment
 * "sid"; voters as for posts). "Not interested" answers go to "tediums", reports to "reports",
 * shares to "shares" and uploaded voice clips to "audios"; favourite albums are "favors" (owner
 * "mid", posts "pids"); a topic's parts are "topic_parts" by topic id, its admins those of
 * "topic_manage", its kind "topic_types". The comment routes also serve answers and their comments
 * (AnswerRoutes).
 */
class PostRoutes {
    static final int PAGE = 10;

    static void register(ApiServer server, final State state) {
        // Post votes: up, down, or taken back.
        server.route("/post/like", call -> votePost(state, call, 1));
        server.route("/post/dislike", call -> votePost(state, call, -1));
        server.route("/post/cancel_like", call -> votePost(state, call, 0));

        // A vote in a post's poll; one per member.
        server.route("/post/vote", call -> {
            JsonObject me = member(state, call);
            JsonObject poll = state.object("post_votes").getAsJsonObject(string(call.body, "pid"));
            if (poll == null || poll.get("id").getAsLong() != call.body.get("vid").getAsLong()) {
                throw new ApiServer.ApiError(-1, "投票不存在");
            }
            if (!poll.has("voters")) {
                poll.add("voters", new JsonObject());
            }
            String mid = me.get("id").getAsString();
            if (poll.getAsJsonObject("voters").has(mid)) {
                throw new ApiServer.ApiError(-1, "已经投过票了");
            }
            String item = string(call.body, "item");
            JsonObject chosen = null;
            for (JsonElement element : poll.getAsJsonArray("items")) {
                if (element.getAsJsonObject().get("id").getAsString().equals(item)) {
                    chosen = element.getAsJsonObject();
                }
            }
            if (chosen == null) {
                throw new ApiServer.ApiError(-1, "投票选项不存在");
            }
            chosen.addProperty("count", chosen.get("count").getAsInt() + 1);
            poll.getAsJsonObject("voters").addProperty(mid, item);
            JsonObject answer = new JsonObject();
            answer.add("vote", pollView(poll, me));
            return answer;
        });

        server.route("/post/tedium", call -> {
            post(state, call.body.get("pid").getAsLong());
            JsonObject tedium = call.body.deepCopy();
            tedium.addProperty("mid", call.mid);
            state.array("tediums").add(tedium);
            return new JsonObject();
        });

        // The member's anonymous identity in a post.
        server.route("/post/anonymous_info", call -> {
            JsonObject me = member(state, call);
            JsonObject answer = new JsonObject();
            answer.addProperty("xid", me.get("id").getAsLong() * 100000 + call.body.get("pid").getAsLong() % 100000);
            answer.addProperty("name", "匿名用户");
            answer.addProperty("gender", me.has("gender") ? me.get("gender").getAsInt() : 0);
            answer.addProperty("avatar", 0);
            return answer;
        });

        // A post's comments (those on the post itself), by likes or by time.
        server.route("/review/hot", call -> {
            JsonObject me = state.member(call.mid);
            List<JsonObject> list = topComments(state, call.body.get("pid").getAsLong());
            list.sort((a, b) -> a.get("likes").getAsInt() != b.get("likes").getAsInt()
                    ? Integer.compare(b.get("likes").getAsInt(), a.get("likes").getAsInt())
                    : Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
            int offset = call.body.has("offset") ? call.body.get("offset").getAsInt() : 0;
            JsonArray page = new JsonArray();
            for (int i = offset; i < list.size() && page.size() < PAGE; i++) {
                page.add(commentView(state, list.get(i), me, true));
            }
            JsonObject answer = new JsonObject();
            answer.add("list", page);
            answer.addProperty("more", offset + page.size() < list.size() ? 1 : 0);
            answer.addProperty("offset", offset + page.size());
            return answer;
        });
        server.route("/review/new", call -> newestPage(state, call, Long.MAX_VALUE));
        // The newest comments from one comment on.
        server.route("/review/around", call -> newestPage(state, call, call.body.get("rid").getAsLong() + 1));

        // A comment with its replies, oldest first, after offset (a reply id); or an answer with its
        // comments.
        server.route("/review/sub_reviews", call -> {
            JsonObject me = state.member(call.mid);
            JsonObject root = comment(state, call.body.get("rid").getAsLong());
            boolean isAnswer = root.has("qid");
            long offset = call.body.has("offset") ? call.body.get("offset").getAsLong() : 0;
            List<JsonObject> replies = isAnswer ? AnswerRoutes.comments(root) : replies(state, root.get("id").getAsLong());
            JsonArray page = new JsonArray();
            boolean more = false;
            for (JsonObject reply : replies) {
                if (reply.get("id").getAsLong() > offset) {
                    if (page.size() < PAGE) {
                        page.add(commentView(state, reply, me, false));
                    } else {
                        more = true;
                    }
                }
            }
            JsonObject answer = new JsonObject();
            if (isAnswer) {
                answer.add("review", AnswerRoutes.answerView(state, root));
            } else {
                answer.add("review", commentView(state, root, me, false));
                answer.add("post", HomeRoutes.postView(state, post(state, root.get("pid").getAsLong()), me));
            }
            answer.add("list", page);
            answer.addProperty("more", more ? 1 : 0);
            answer.addProperty("offset", page.size() > 0 ? page.get(page.size() - 1).getAsJsonObject().get("id").getAsLong() : offset);
            return answer;
        });

        // A new comment, or a reply with rid: it needs text, a voice clip or images. A rid of an
        // answer or its comment comments on the answer.
        server.route("/review/add", call -> {
            JsonObject me = member(state, call);
            JsonObject onAnswer = call.body.has("rid") ? AnswerRoutes.answerOf(state, call.body.get("rid").getAsLong()) : null;
            if (onAnswer != null) {
                return AnswerRoutes.addComment(state, call, me, onAnswer);
            }
            JsonObject post = post(state, call.body.get("pid").getAsLong());
            String text = call.body.has("review") ? call.body.get("review").getAsString().trim() : "";
            boolean hasImages = call.body.has("imgs") && call.body.getAsJsonArray("imgs").size() > 0;
            if (text.isEmpty() && !call.body.has("audio") && !hasImages) {
                throw new ApiServer.ApiError(-1, "评论内容不能为空");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("id", nextId(state.array("comments"), 7300));
            comment.add("pid", post.get("id"));
            comment.add("mid", me.get("id"));
            comment.addProperty("review", text);
            comment.addProperty("ct", System.currentTimeMillis() / 1000);
            comment.addProperty("likes", 0);
            if (call.body.has("audio")) {
                comment.add("audio", call.body.get("audio"));
            }
            if (hasImages) {
                // The ids of the member's uploads become the comment's images.
                JsonArray images = new JsonArray();
                for (com.google.gson.JsonElement id : call.body.getAsJsonArray("imgs")) {
                    JsonObject image = new JsonObject();
                    image.add("id", id);
                    image.addProperty("fmt", "jpeg");
                    images.add(image);
                }
                comment.add("imgs", images);
            }
            if (call.body.has("rid")) {
                JsonObject source = comment(state, call.body.get("rid").getAsLong());
                long thread = source.has("prid") && source.get("prid").getAsLong() != 0
                        ? source.get("prid").getAsLong() : source.get("id").getAsLong();
                comment.addProperty("prid", thread);
                comment.add("sid", source.get("id"));
            }
            state.array("comments").add(comment);
            int reviews = (post.has("reviews") ? post.get("reviews").getAsInt() : 0) + 1;
            post.addProperty("reviews", reviews);
            JsonObject answer = new JsonObject();
            answer.add("review", commentView(state, comment, me, false));
            answer.addProperty("reviews", reviews);
            return answer;
        });

        // Only the writer deletes a comment; its replies go with it.
        server.route("/review/delete", call -> {
            JsonObject me = member(state, call);
            JsonObject comment = comment(state, call.body.get("rid").getAsLong());
            if (comment.get("mid").getAsLong() != me.get("id").getAsLong()) {
                throw new ApiServer.ApiError(-1, "只能删除自己的评论");
            }
            long id = comment.get("id").getAsLong();
            JsonObject onAnswer = AnswerRoutes.answerOf(state, id);
            if (onAnswer != null) {
                // An answer's comment goes from the answer; an answer, with its comments, from its question.
                (onAnswer == comment ? state.array("answers") : onAnswer.getAsJsonArray("comments")).remove(comment);
                return new JsonObject();
            }
            JsonArray comments = state.array("comments");
            int removed = 0;
            for (int i = comments.size() - 1; i >= 0; i--) {
                JsonObject c = comments.get(i).getAsJsonObject();
                if (c.get("id").getAsLong() == id || (c.has("prid") && c.get("prid").getAsLong() == id)) {
                    comments.remove(i);
                    removed++;
                }
            }
            JsonObject post = post(state, comment.get("pid").getAsLong());
            post.addProperty("reviews", Math.max(0, (post.has("reviews") ? post.get("reviews").getAsInt() : 0) - removed));
            return new JsonObject();
        });

        server.route("/review/like", call -> voteComment(state, call, 1));
        server.route("/review/dislike", call -> voteComment(state, call, -1));
        server.route("/review/cancel_like", call -> voteComment(state, call, 0));
        server.route("/answer/review/like", call -> voteComment(state, call, 1));
        server.route("/answer/review/dislike", call -> {
            voteComment(state, call, -1);
            JsonObject comment = comment(state, call.body.get("rid").getAsLong());
            JsonObject answer = new JsonObject();
            answer.addProperty("dislikes", comment.has("down_mids") ? comment.getAsJsonArray("down_mids").size() : 0);
            return answer;
        });

        // Who liked (up 1) or disliked (up 0) a comment.
        server.route("/review/liked_users", call -> {
            JsonObject me = state.member(call.mid);
            JsonObject comment = comment(state, call.body.get("rid").getAsLong());
            String voters = call.body.has("up") && call.body.get("up").getAsInt() == 0 ? "down_mids" : "up_mids";
            return wholeList(memberViews(state, comment.getAsJsonArray(voters), me));
        });

        // The message an in-app share sends: what is shared, by its kind.
        server.route("/share/inside", call -> {
            String type = string(call.body, "type");
            long sid = call.body.get("sid").getAsLong();
            JsonObject answer = new JsonObject();
            if ("review".equals(type)) {
                JsonObject comment = comment(state, sid);
                answer.addProperty("mtype", 5);
                answer.addProperty("content", comment.get("review").getAsString());
            } else if ("post".equals(type) || "answer".equals(type)) {
                JsonObject post = post(state, sid);
                answer.addProperty("mtype", 1);
                answer.addProperty("content", post.has("content") ? post.get("content").getAsString() : "");
            } else {
                throw new ApiServer.ApiError(-1, "不支持的分享类型");
            }
            return answer;
        });

        // An in-app share sent to a member the sender follows.
        server.route("/share/send", call -> {
            JsonObject me = member(state, call);
            JsonElement to = call.body.get("to");
            if (to == null || !HomeRoutes.contains(me, "follows", to)) {
                throw new ApiServer.ApiError(-1, "只能分享给关注的人");
            }
            JsonObject share = call.body.deepCopy();
            share.add("from_mid", me.get("id"));
            share.addProperty("target", "inside");
            state.array("shares").add(share);
            countShare(state, call.body);
            return new JsonObject();
        });

        // A share to a platform, as the app reports it.
        server.route("/share/record", call -> {
            JsonObject share = call.body.deepCopy();
            share.addProperty("from_mid", call.mid);
            state.array("shares").add(share);
            if (!call.body.has("rid") || call.body.get("rid").getAsLong() == 0) {
                JsonObject post = post(state, call.body.get("pid").getAsLong());
                post.addProperty("share", (post.has("share") ? post.get("share").getAsInt() : 0) + 1);
            }
            return new JsonObject();
        });

        // The members an in-app share may go to: those the member follows.
        server.route("/share/members", call -> {
            JsonObject me = state.member(call.mid);
            return wholeList(memberViews(state, me == null ? null : me.getAsJsonArray("follows"), me));
        });

        // A report needs at least one reason.
        server.route("/report/create", call -> {
            member(state, call);
            if (!call.body.has("reasons") || call.body.getAsJsonArray("reasons").size() == 0) {
                throw new ApiServer.ApiError(-1, "请选择举报理由");
            }
            JsonObject report = call.body.deepCopy();
            report.addProperty("reporter", call.mid);
            state.array("reports").add(report);
            return new JsonObject();
        });

        // A member's favourite albums, their posts, new albums.
        server.route("/favor/list", call -> {
            long mid = call.body.has("mid") ? call.body.get("mid").getAsLong() : call.mid;
            JsonArray list = new JsonArray();
            for (JsonElement element : state.array("favors")) {
                if (element.getAsJsonObject().get("mid").getAsLong() == mid) {
                    list.add(favorView(element.getAsJsonObject()));
                }
            }
            return wholeList(list);
        });
        server.route("/favor/add_post", call -> {
            JsonObject me = member(state, call);
            JsonObject favor = null;
            for (JsonElement element : state.array("favors")) {
                JsonObject album = element.getAsJsonObject();
                if (album.get("id").getAsLong() == call.body.get("id").getAsLong()
                        && album.get("mid").getAsLong() == me.get("id").getAsLong()) {
                    favor = album;
                }
            }
            if (favor == null) {
                throw new ApiServer.ApiError(-1, "收藏夹不存在");
            }
            JsonElement pid = post(state, call.body.get("pid").getAsLong()).get("id");
            if (!favor.has("pids")) {
                favor.add("pids", new JsonArray());
            }
            if (!favor.getAsJsonArray("pids").contains(pid)) {
                favor.getAsJsonArray("pids").add(pid);
            }
            return favorView(favor);
        });
        server.route("/favor/create", call -> {
            JsonObject me = member(state, call);
            String name = call.body.has("name") ? call.body.get("name").getAsString().trim() : "";
            if (name.isEmpty()) {
                throw new ApiServer.ApiError(-1, "请输入收藏夹名称");
            }
            JsonObject favor = new JsonObject();
            favor.addProperty("id", nextId(state.array("favors"), 1));
            favor.add("mid", me.get("id"));
            favor.addProperty("name", name);
            favor.add("pids", new JsonArray());
            state.array("favors").add(favor);
            return favorView(favor);
        });

        // A topic's parts; its admins file its posts under them.
        server.route("/topic/parts", call -> {
            JsonObject answer = new JsonObject();
            answer.add("list", parts(state, call.body.get("tid").getAsLong()));
            return answer;
        });
        server.route("/topic/update_post_part", call -> {
            JsonObject me = member(state, call);
            long tid = call.body.get("tid").getAsLong();
            if (!isAdmin(state, tid, me.get("id").getAsLong())) {
                throw new ApiServer.ApiError(-1, "没有权限");
            }
            JsonObject post = post(state, call.body.get("pid").getAsLong());
            if (!post.has("topic_id") || post.get("topic_id").getAsLong() != tid) {
                throw new ApiServer.ApiError(-1, "帖子不在该话题");
            }
            int partId = call.body.get("part_id").getAsInt();
            boolean known = false;
            for (JsonElement part : parts(state, tid)) {
                known |= part.getAsJsonObject().get("id").getAsInt() == partId;
            }
            if (!known) {
                throw new ApiServer.ApiError(-1, "分区不存在");
            }
            post.addProperty("part_id", partId);
            JsonObject answer = new JsonObject();
            answer.add("list", parts(state, tid));
            return answer;
        });
        server.route("/topic/type", call -> {
            JsonObject answer = new JsonObject();
            JsonElement type = state.object("topic_types").get(string(call.body, "tid"));
            answer.addProperty("type_name", type == null ? "" : type.getAsString());
            return answer;
        });

        // A voice clip, kept with its length; it is served at the url answered.
        server.route("/upload/audio", call -> {
            member(state, call);
            if (!call.body.has("data") || call.body.get("data").getAsString().isEmpty()) {
                throw new ApiServer.ApiError(-1, "语音为空");
            }
            JsonObject audio = new JsonObject();
            long id = nextId(state.array("audios"), 1);
            audio.addProperty("id", id);
            audio.addProperty("mid", call.mid);
            audio.add("fmt", call.body.get("fmt"));
            audio.add("dur", call.body.get("dur"));
            audio.add("data", call.body.get("data"));
            state.array("audios").add(audio);
            JsonObject answer = new JsonObject();
            answer.addProperty("id", id);
            answer.addProperty("url", "http://" + call.host + "/audio/" + id);
            return answer;
        });
    }

    /**
     * Adds to a post's view what the caller sees of it: their vote, the poll, the "not
     * interested" reasons (its writer, its topic) and whether they run its topic.
     */
    static void decorate(State state, JsonObject view, JsonObject post, JsonObject me) {
        view.remove("up_mids");
        view.remove("down_mids");
        view.addProperty("liked", me == null ? 0 : vote(post, me.get("id")));
        JsonObject poll = state.object("post_votes").getAsJsonObject(post.get("id").getAsString());
        if (poll != null) {
            view.add("vote", pollView(poll, me));
        }
        JsonArray reasons = new JsonArray();
        JsonObject author = state.member(post.get("mid").getAsLong());
        if (author != null) {
            reasons.add(reason(100000 + author.get("id").getAsLong(), "作者：" + author.get("name").getAsString()));
        }
        if (view.has("topic")) {
            JsonObject topic = view.getAsJsonObject("topic");
            reasons.add(reason(200000 + topic.get("id").getAsLong(), "话题：" + topic.get("topic").getAsString()));
            long tid = topic.get("id").getAsLong();
            topic.addProperty("isadm", me != null && isAdmin(state, tid, me.get("id").getAsLong()) ? 1 : 0);
            topic.addProperty("part_num", parts(state, tid).size());
        }
        view.add("tedium_reasons", reasons);
    }

    private static JsonObject reason(long id, String title) {
        JsonObject reason = new JsonObject();
        reason.addProperty("id", id);
        reason.addProperty("title", title);
        return reason;
    }

    private static JsonObject pollView(JsonObject poll, JsonObject me) {
        JsonObject view = new JsonObject();
        view.add("id", poll.get("id"));
        view.add("items", poll.get("items"));
        JsonElement voted = me == null || !poll.has("voters") ? null : poll.getAsJsonObject("voters").get(me.get("id").getAsString());
        view.addProperty("voted", voted == null ? "" : voted.getAsString());
        return view;
    }

    private static JsonObject votePost(State state, ApiServer.Call call, int liked) throws ApiServer.ApiError {
        JsonObject me = member(state, call);
        JsonObject post = post(state, call.body.get("pid").getAsLong());
        setVote(post, me.get("id"), liked);
        JsonObject answer = new JsonObject();
        answer.add("likes", post.get("likes"));
        answer.addProperty("liked", liked);
        return answer;
    }

    private static JsonObject voteComment(State state, ApiServer.Call call, int liked) throws ApiServer.ApiError {
        JsonObject me = member(state, call);
        JsonObject comment = comment(state, call.body.get("rid").getAsLong());
        setVote(comment, me.get("id"), liked);
        JsonObject answer = new JsonObject();
        answer.add("likes", comment.get("likes"));
        answer.addProperty("liked", liked);
        return answer;
    }

    /**
     * The member's vote on a post or comment becomes liked; "likes" follows (up 1, down -1).
     */
    private static void setVote(JsonObject target, JsonElement mid, int liked) {
        int before = vote(target, mid);
        for (String name : new String[]{"up_mids", "down_mids"}) {
            if (!target.has(name)) {
                target.add(name, new JsonArray());
            }
            target.getAsJsonArray(name).remove(mid);
        }
        if (liked != 0) {
            target.getAsJsonArray(liked > 0 ? "up_mids" : "down_mids").add(mid);
        }
        int likes = target.has("likes") ? target.get("likes").getAsInt() : 0;
        target.addProperty("likes", likes + liked - before);
    }

    private static int vote(JsonObject target, JsonElement mid) {
        if (HomeRoutes.contains(target, "up_mids", mid)) {
            return 1;
        }
        return HomeRoutes.contains(target, "down_mids", mid) ? -1 : 0;
    }

    /**
     * A page of a post's comments, newest first, older than offset (from before, for a first
     * page).
     */
    private static JsonObject newestPage(State state, ApiServer.Call call, long before) {
        JsonObject me = state.member(call.mid);
        List<JsonObject> list = topComments(state, call.body.get("pid").getAsLong());
        list.sort((a, b) -> Long.compare(b.get("id").getAsLong(), a.get("id").getAsLong()));
        long offset = call.body.has("offset") ? call.body.get("offset").getAsLong() : 0;
        long limit = offset == 0 ? before : offset;
        JsonArray page = new JsonArray();
        boolean more = false;
        for (JsonObject comment : list) {
            if (comment.get("id").getAsLong() < limit) {
                if (page.size() < PAGE) {
                    page.add(commentView(state, comment, me, true));
                } else {
                    more = true;
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("list", page);
        answer.addProperty("more", more ? 1 : 0);
        answer.addProperty("offset", page.size() > 0 ? page.get(page.size() - 1).getAsJsonObject().get("id").getAsLong() : offset);
        return answer;
    }

    private static List<JsonObject> topComments(State state, long pid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : state.array("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (comment.get("pid").getAsLong() == pid && (!comment.has("prid") || comment.get("prid").getAsLong() == 0)) {
                list.add(comment);
            }
        }
        return list;
    }

    private static List<JsonObject> replies(State state, long rid) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : state.array("comments")) {
            JsonObject comment = element.getAsJsonObject();
            if (comment.has("prid") && comment.get("prid").getAsLong() == rid) {
                list.add(comment);
            }
        }
        list.sort((a, b) -> Long.compare(a.get("id").getAsLong(), b.get("id").getAsLong()));
        return list;
    }

    /**
     * A comment as the app reads it: its writer, the comment it answers, the caller's vote and,
     * for a comment in a post's list, its reply count and first two replies.
     */
    static JsonObject commentView(State state, JsonObject comment, JsonObject me, boolean withReplies) {
        JsonObject view = new JsonObject();
        for (String name : new String[]{"id", "pid", "mid", "review", "ct", "likes", "prid", "sid", "audio", "imgs", "god", "status"}) {
            if (comment.has(name)) {
                view.add(name, comment.get(name));
            }
        }
        JsonObject writer = state.member(comment.get("mid").getAsLong());
        if (writer != null) {
            view.add("mname", writer.get("name"));
            view.addProperty("avatar", writer.has("avatar") ? writer.get("avatar").getAsLong() : 0);
            view.addProperty("gender", writer.has("gender") ? writer.get("gender").getAsInt() : 0);
        } else if (comment.has("mname")) {
            view.add("mname", comment.get("mname"));
        }
        if (comment.has("sid")) {
            JsonObject source = lookup(state, comment.get("sid").getAsLong());
            if (source != null) {
                JsonObject sourceWriter = state.member(source.get("mid").getAsLong());
                view.add("smid", source.get("mid"));
                view.add("sname", sourceWriter != null ? sourceWriter.get("name") : source.get("mname"));
                view.add("sreview", source.get("review"));
            }
        }
        view.addProperty("liked", me == null ? 0 : vote(comment, me.get("id")));
        if (withReplies) {
            List<JsonObject> replies = replies(state, comment.get("id").getAsLong());
            view.addProperty("sub_reviews_count", replies.size());
            JsonArray first = new JsonArray();
            for (JsonObject reply : replies.subList(0, Math.min(2, replies.size()))) {
                JsonObject inner = new JsonObject();
                inner.add("id", reply.get("id"));
                inner.add("mid", reply.get("mid"));
                JsonObject replyWriter = state.member(reply.get("mid").getAsLong());
                inner.add("mname", replyWriter != null ? replyWriter.get("name") : reply.get("mname"));
                inner.add("sid", reply.get("sid"));
                JsonObject source = find(state.array("comments"), reply.get("sid").getAsLong());
                JsonObject sourceWriter = source == null ? null : state.member(source.get("mid").getAsLong());
                if (sourceWriter != null) {
                    inner.add("sname", sourceWriter.get("name"));
                }
                inner.add("review", reply.get("review"));
                first.add(inner);
            }
            view.add("sub_reviews", first);
        }
        return view;
    }

    /** The members of those ids (none for null), as the caller sees them. */
    private static JsonArray memberViews(State state, JsonArray ids, JsonObject me) {
        JsonArray list = new JsonArray();
        if (ids != null) {
            for (JsonElement id : ids) {
                JsonObject member = state.member(id.getAsLong());
                if (member != null) {
                    list.add(HomeRoutes.memberView(member, me));
                }
            }
        }
        return list;
    }

    /** A list given whole, in one page. */
    private static JsonObject wholeList(JsonArray list) {
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("more", 0);
        answer.addProperty("offset", list.size());
        return answer;
    }

    private static JsonObject favorView(JsonObject favor) {
        JsonObject view = new JsonObject();
        view.add("id", favor.get("id"));
        view.add("name", favor.get("name"));
        view.addProperty("post_count", favor.has("pids") ? favor.getAsJsonArray("pids").size() : 0);
        return view;
    }

    private static JsonArray parts(State state, long tid) {
        JsonElement parts = state.object("topic_parts").get(String.valueOf(tid));
        return parts == null ? new JsonArray() : parts.getAsJsonArray();
    }

    private static boolean isAdmin(State state, long tid, long mid) {
        JsonObject manage = state.object("topic_manage").getAsJsonObject(String.valueOf(tid));
        if (manage == null || !manage.has("admins")) {
            return false;
        }
        for (JsonElement admin : manage.getAsJsonArray("admins")) {
            if (admin.getAsJsonObject().get("mid").getAsLong() == mid) {
                return true;
            }
        }
        return false;
    }

    private static void countShare(State state, JsonObject body) throws ApiServer.ApiError {
        int type = body.has("type") ? body.get("type").getAsInt() : 0;
        if (type == 1 || type == 2) {
            JsonObject post = post(state, body.get("sid").getAsLong());
            post.addProperty("share", (post.has("share") ? post.get("share").getAsInt() : 0) + 1);
        }
    }

    private static JsonObject member(State state, ApiServer.Call call) throws ApiServer.ApiError {
        JsonObject me = state.member(call.mid);
        if (me == null) {
            throw new ApiServer.ApiError(-11, "请先登录");
        }
        return me;
    }

    static JsonObject post(State state, long pid) throws ApiServer.ApiError {
        JsonObject post = find(state.array("posts"), pid);
        if (post == null) {
            throw new ApiServer.ApiError(-1, "帖子不存在");
        }
        return post;
    }

    private static JsonObject comment(State state, long rid) throws ApiServer.ApiError {
        JsonObject comment = lookup(state, rid);
        if (comment == null) {
            throw new ApiServer.ApiError(-1, "评论不存在");
        }
        return comment;
    }

    /** A post's comment, an answer or an answer's comment (AnswerRoutes) by id, or null. */
    private static JsonObject lookup(State state, long id) {
        JsonObject comment = find(state.array("comments"), id);
        JsonObject answer = comment == null ? AnswerRoutes.answerOf(state, id) : null;
        if (answer != null) {
            comment = answer.get("id").getAsLong() == id ? answer : AnswerRoutes.commentOf(answer, id);
        }
        return comment;
    }

    private static JsonObject find(JsonArray array, long id) {
        for (JsonElement element : array) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static long nextId(JsonArray array, long first) {
        long next = first;
        for (JsonElement element : array) {
            next = Math.max(next, element.getAsJsonObject().get("id").getAsLong() + 1);
        }
        return next;
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }
}

/* Part of the replacement for the app's API server (see ApiServer): media browser endpoints. */
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * The media of the posts and what the media browser does with them. Images are served at
 * /img/view/large/<id> and /img/view/thumb/<id> as plain pictures of the image's size (a thumb a
 * quarter of it), in a colour of their own; a video (an image's "video_info") at
 * /video/<id>.mp4 as an MP4 file of its length ("dur", seconds) and picture size, whose frames
 * carry no picture. Video votes are the entries of "video_likes" (vid: the media id the browser
 * shows the video under), danmakus in "danmakus" (media_id, pid, rid, mid, text, pos in ms, likes,
 * voters), feedback in "video_feedbacks"; play statistics are kept in "stats" like the other
 * uploads.
 */
class MediaRoutes {

    static void register(ApiServer server, State state) {
        server.files("/img/view/", call -> image(state, call.path));
        server.files("/video/", call -> {
            if (!call.path.endsWith(".mp4")) {
                throw new ApiServer.ApiError(-1, "not a video");
            }
            JsonObject video = video(state, number(call.path.substring("/video/".length(), call.path.length() - 4)));
            JsonObject image = imageOfVideo(state, video.get("id").getAsLong());
            int width = image == null ? 640 : image.get("w").getAsInt();
            int height = image == null ? 360 : image.get("h").getAsInt();
            long duration = video.has("dur") ? video.get("dur").getAsLong() : 0;
            return new ApiServer.Content("video/mp4", mp4(duration * 1000, width, height));
        });

        // A fresh address of a video.
        server.route("/video/url", call -> {
            JsonObject video = video(state, call.body.get("vid").getAsLong());
            JsonObject answer = new JsonObject();
            answer.add("url", video.get("url"));
            answer.addProperty("expire", 0);
            return answer;
        });

        // The videos of a post, to follow its own in the browser.
        server.route("/video/list", call -> {
            long pid = call.body.get("pid").getAsLong();
            JsonArray videos = new JsonArray();
            for (JsonElement element : state.array("posts")) {
                JsonObject post = element.getAsJsonObject();
                if (post.get("id").getAsLong() != pid || !post.has("imgs")) {
                    continue;
                }
                for (JsonElement img : post.getAsJsonArray("imgs")) {
                    JsonObject image = img.getAsJsonObject();
                    if (image.has("video_info")) {
                        JsonObject video = image.getAsJsonObject("video_info").deepCopy();
                        video.addProperty("pid", pid);
                        video.add("mid", post.get("mid"));
                        videos.add(video);
                    }
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("videos", videos);
            return answer;
        });

        server.route("/video/feedback", call -> {
            String reason = string(call.body, "reason");
            if (reason.trim().isEmpty()) {
                throw new ApiServer.ApiError(-1, "请选择反馈原因");
            }
            JsonObject feedback = call.body.deepCopy();
            feedback.addProperty("mid", call.mid);
            state.array("video_feedbacks").add(feedback);
            return new JsonObject();
        });

        // Video likes, by the media id the browser shows the video under; the votes are kept in
        // "video_likes" as MemberRoutes keeps them (vid, pid, mid, type 1 or -1).
        server.route("/video/like", call -> voteVideo(state, call, 1));
        server.route("/video/dislike", call -> voteVideo(state, call, -1));
        server.route("/relation/videos_likeinfo", call -> {
            JsonObject answer = new JsonObject();
            for (JsonElement vid : call.body.getAsJsonArray("vids")) {
                JsonObject info = new JsonObject();
                info.addProperty("liked", videoVoteOf(state, vid.getAsLong(), call.mid));
                info.addProperty("likes", videoVotes(state, vid.getAsLong(), 1));
                info.addProperty("dislikes", videoVotes(state, vid.getAsLong(), -1));
                answer.add(vid.getAsString(), info);
            }
            return answer;
        });

        // Danmakus of a video or image (id: the media id), by position.
        server.route("/danmaku/list", call -> {
            long mediaId = call.body.get("id").getAsLong();
            long rid = call.body.has("rid") ? call.body.get("rid").getAsLong() : 0;
            JsonArray list = new JsonArray();
            for (JsonElement element : state.array("danmakus")) {
                JsonObject danmaku = element.getAsJsonObject();
                if (danmaku.get("media_id").getAsLong() == mediaId
                        && (danmaku.has("rid") ? danmaku.get("rid").getAsLong() : 0) == rid) {
                    list.add(danmakuView(danmaku, call.mid));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });
        server.route("/danmaku/send", call -> {
            requireMember(call);
            String text = string(call.body, "text").trim();
            if (text.isEmpty()) {
                throw new ApiServer.ApiError(-1, "弹幕内容不能为空");
            }
            long id = 0;
            for (JsonElement element : state.array("danmakus")) {
                id = Math.max(id, element.getAsJsonObject().get("id").getAsLong());
            }
            JsonObject danmaku = new JsonObject();
            danmaku.addProperty("id", id + 1);
            danmaku.add("media_id", call.body.get("id"));
            danmaku.add("pid", call.body.get("pid"));
            danmaku.addProperty("rid", call.body.has("rid") ? call.body.get("rid").getAsLong() : 0);
            danmaku.addProperty("mid", call.mid);
            danmaku.addProperty("text", text);
            danmaku.add("pos", call.body.get("pos"));
            danmaku.addProperty("likes", 0);
            danmaku.addProperty("ct", System.currentTimeMillis() / 1000);
            state.array("danmakus").add(danmaku);
            JsonObject answer = new JsonObject();
            answer.add("danmaku", danmakuView(danmaku, call.mid));
            return answer;
        });
        server.route("/danmaku/like", call -> voteDanmaku(state, call, 1));
        server.route("/danmaku/dislike", call -> voteDanmaku(state, call, -1));

        // Play statistics, kept as received.
        server.route("/diagnosis/cdn/video", call -> store(state, "video", call));
        server.route("/stat/video", call -> store(state, "video_play", call));
    }

    private static void requireMember(ApiServer.Call call) throws ApiServer.ApiError {
        if (call.mid == 0) {
            throw new ApiServer.ApiError(-11, "请先登录");
        }
    }

    private static JsonElement voteVideo(State state, ApiServer.Call call, int type) throws ApiServer.ApiError {
        requireMember(call);
        long vid = call.body.get("vid").getAsLong();
        if (videoVoteOf(state, vid, call.mid) != 0) {
            throw new ApiServer.ApiError(-1, "已经投过票了");
        }
        JsonObject vote = new JsonObject();
        vote.addProperty("vid", vid);
        vote.add("pid", call.body.get("pid"));
        vote.addProperty("mid", call.mid);
        vote.addProperty("type", type);
        state.array("video_likes").add(vote);
        return new JsonObject();
    }

    /** How many votes of that type (1 like, -1 dislike) the video has. */
    private static int videoVotes(State state, long vid, int type) {
        int count = 0;
        for (JsonElement element : state.array("video_likes")) {
            JsonObject vote = element.getAsJsonObject();
            if (vote.get("vid").getAsLong() == vid && vote.get("type").getAsInt() == type) {
                count++;
            }
        }
        return count;
    }

    /** The member's vote on the video: 1, -1, or 0 for none. */
    private static int videoVoteOf(State state, long vid, long mid) {
        for (JsonElement element : state.array("video_likes")) {
            JsonObject vote = element.getAsJsonObject();
            if (mid != 0 && vote.get("vid").getAsLong() == vid && vote.get("mid").getAsLong() == mid) {
                return vote.get("type").getAsInt();
            }
        }
        return 0;
    }

    private static int voteOf(JsonObject record, long mid) {
        if (mid == 0 || !record.has("voters") || !record.getAsJsonObject("voters").has(String.valueOf(mid))) {
            return 0;
        }
        return record.getAsJsonObject("voters").get(String.valueOf(mid)).getAsInt();
    }

    private static JsonElement voteDanmaku(State state, ApiServer.Call call, int vote) throws ApiServer.ApiError {
        requireMember(call);
        long id = call.body.get("id").getAsLong();
        for (JsonElement element : state.array("danmakus")) {
            JsonObject danmaku = element.getAsJsonObject();
            if (danmaku.get("id").getAsLong() != id) {
                continue;
            }
            if (voteOf(danmaku, call.mid) != 0) {
                throw new ApiServer.ApiError(-1, "已经投过票了");
            }
            if (!danmaku.has("voters")) {
                danmaku.add("voters", new JsonObject());
            }
            danmaku.getAsJsonObject("voters").addProperty(String.valueOf(call.mid), vote);
            danmaku.addProperty("likes", danmaku.get("likes").getAsInt() + vote);
            JsonObject answer = new JsonObject();
            answer.add("likes", danmaku.get("likes"));
            answer.addProperty("liked", vote);
            return answer;
        }
        throw new ApiServer.ApiError(-1, "弹幕不存在");
    }

    /** A danmaku as the app reads it: without its voters, with the caller's vote. */
    private static JsonObject danmakuView(JsonObject danmaku, long mid) {
        JsonObject view = danmaku.deepCopy();
        view.remove("voters");
        view.addProperty("liked", voteOf(danmaku, mid));
        return view;
    }

    /** The video of some post's image with that id. */
    private static JsonObject video(State state, long id) throws ApiServer.ApiError {
        for (JsonElement element : state.array("posts")) {
            JsonObject post = element.getAsJsonObject();
            if (!post.has("imgs")) {
                continue;
            }
            for (JsonElement img : post.getAsJsonArray("imgs")) {
                JsonObject image = img.getAsJsonObject();
                if (image.has("video_info") && image.getAsJsonObject("video_info").get("id").getAsLong() == id) {
                    return image.getAsJsonObject("video_info");
                }
            }
        }
        throw new ApiServer.ApiError(-1, "视频不存在");
    }

    private static JsonObject imageOfVideo(State state, long videoId) {
        for (JsonElement element : state.array("posts")) {
            JsonObject post = element.getAsJsonObject();
            if (!post.has("imgs")) {
                continue;
            }
            for (JsonElement img : post.getAsJsonArray("imgs")) {
                JsonObject image = img.getAsJsonObject();
                if (image.has("video_info") && image.getAsJsonObject("video_info").get("id").getAsLong() == videoId) {
                    return image;
                }
            }
        }
        return null;
    }

    /** A post image at /img/view/large/<id> or /img/view/thumb/<id>. */
    private static ApiServer.Content image(State state, String path) throws ApiServer.ApiError {
        String rest = path.substring("/img/view/".length());
        boolean thumb = rest.startsWith("thumb/");
        if (!thumb && !rest.startsWith("large/")) {
            throw new ApiServer.ApiError(-1, "no such image");
        }
        long id = number(rest.substring(rest.indexOf('/') + 1));
        int width = 400;
        int height = 400;
        for (JsonElement element : state.array("posts")) {
            JsonObject post = element.getAsJsonObject();
            if (!post.has("imgs")) {
                continue;
            }
            for (JsonElement img : post.getAsJsonArray("imgs")) {
                JsonObject image = img.getAsJsonObject();
                if (image.get("id").getAsLong() == id) {
                    width = image.get("w").getAsInt();
                    height = image.get("h").getAsInt();
                }
            }
        }
        if (thumb) {
            width = Math.max(1, width / 4);
            height = Math.max(1, height / 4);
        }
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D graphics = picture.createGraphics();
        graphics.setColor(Color.getHSBColor((id % 12) / 12f, 0.5f, 0.9f));
        graphics.fillRect(0, 0, width, height);
        graphics.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(picture, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return new ApiServer.Content("image/png", out.toByteArray());
    }

    /**
     * An MP4 file: its type box, a movie header of the length, one video track header of the
     * size, and empty media data (a kilobyte per second).
     */
    static byte[] mp4(long durationMs, int width, int height) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(out);
            data.writeInt(24);
            data.write("ftypisom".getBytes(StandardCharsets.US_ASCII));
            data.writeInt(0x200);
            data.write("isommp41".getBytes(StandardCharsets.US_ASCII));

            data.writeInt(8 + 108 + 100);
            data.write("moov".getBytes(StandardCharsets.US_ASCII));
            // Movie header, version 0: times, timescale (ms), length, rate, volume, matrix, next
            // track id.
            data.writeInt(108);
            data.write("mvhd".getBytes(StandardCharsets.US_ASCII));
            data.writeInt(0);
            data.writeInt(0);
            data.writeInt(0);
            data.writeInt(1000);
            data.writeInt((int) durationMs);
            data.writeInt(0x00010000);
            data.writeShort(0x0100);
            data.write(new byte[10]);
            writeMatrix(data);
            data.write(new byte[24]);
            data.writeInt(2);
            // Track with its header, version 0, enabled: id 1, length, matrix, width and height
            // (16.16).
            data.writeInt(100);
            data.write("trak".getBytes(StandardCharsets.US_ASCII));
            data.writeInt(92);
            data.write("tkhd".getBytes(StandardCharsets.US_ASCII));
            data.writeInt(3);
            data.writeInt(0);
            data.writeInt(0);
            data.writeInt(1);
            data.writeInt(0);
            data.writeInt((int) durationMs);
            data.write(new byte[8]);
            data.writeShort(0);
            data.writeShort(0);
            data.writeShort(0);
            data.writeShort(0);
            writeMatrix(data);
            data.writeInt(width << 16);
            data.writeInt(height << 16);

            int payload = (int) Math.max(1, durationMs / 1000) * 1024;
            data.writeInt(8 + payload);
            data.write("mdat".getBytes(StandardCharsets.US_ASCII));
            data.write(new byte[payload]);
            data.flush();
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static void writeMatrix(DataOutputStream data) throws IOException {
        int[] matrix = {0x00010000, 0, 0, 0, 0x00010000, 0, 0, 0, 0x40000000};
        for (int value : matrix) {
            data.writeInt(value);
        }
    }

    private static long number(String text) throws ApiServer.ApiError {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new ApiServer.ApiError(-1, "no such file");
        }
    }

    private static String string(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    private static JsonElement store(State state, String kind, ApiServer.Call call) {
        if (!state.object("stats").has(kind)) {
            state.object("stats").add(kind, new JsonArray());
        }
        state.object("stats").getAsJsonArray(kind).add(call.body);
        return null;
    }
}

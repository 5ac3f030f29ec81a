// Part of the replacement for the app's API server (see ApiServer): ad endpoints.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * The ad config, the server's own splash ads ("splash_ads", each for an "adslot"), the check of
 * ads an ad SDK delivered before they show (each is kept in "ads" under a new id), the ad
 * reports and logs the app uploads (kept as received in "ad_actions", "ad_logs", "ad_events"),
 * dislikes ("ad_dislikes", marking the ad), the tracking links the ads carry (their hits kept in
 * "ad_tracks"), the ad images and videos, and the package files of the apps the ads offer.
 */
class AdRoutes {

    static void register(ApiServer server, final State state) {
        // The config the next splash uses: {"splash": {...}}, or {} when no splash is to show.
        server.route("/ad/config", call -> state.object("ad_config"));

        // Up to num of the slot's splash ads, with their image and links on this server.
        server.route("/ad/inmobi_splash", call -> {
            String slot = call.body.has("adslot") ? call.body.get("adslot").getAsString() : "";
            int num = call.body.has("num") ? call.body.get("num").getAsInt() : 1;
            JsonArray list = new JsonArray();
            for (JsonElement element : state.array("splash_ads")) {
                JsonObject ad = element.getAsJsonObject();
                if (list.size() < num && slot.equals(ad.get("adslot").getAsString())) {
                    list.add(splashView(ad, "http://" + call.host));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("list", list);
            return answer;
        });

        // Each ad gets an id and is kept; the answer, keyed by the ad's first image (or its
        // index when it has none), lets it show (status 1) with the settings of its source.
        server.route("/ad/report_tx", call -> {
            String source = call.body.has("source") ? call.body.get("source").getAsString() : "";
            JsonObject settings = state.object("ad_settings").has(source)
                    ? state.object("ad_settings").getAsJsonObject(source) : new JsonObject();
            JsonArray ads = call.body.has("ads") ? call.body.getAsJsonArray("ads") : new JsonArray();
            JsonObject answer = new JsonObject();
            for (int i = 0; i < ads.size(); i++) {
                JsonObject ad = ads.get(i).getAsJsonObject();
                JsonObject kept = new JsonObject();
                long id = 70001 + state.array("ads").size();
                kept.addProperty("id", id);
                kept.addProperty("source", source);
                kept.add("public", ad.get("public"));
                kept.add("private", ad.get("private"));
                state.array("ads").add(kept);
                JsonObject result = settings.deepCopy();
                result.addProperty("status", 1);
                result.addProperty("adid", id);
                answer.add(keyOf(ad, i), result);
            }
            return answer;
        });

        server.route("/ad/action", call -> {
            state.array("ad_actions").add(call.body);
            return new JsonObject();
        });
        server.route("/stat/ad_log", call -> keepList(state.array("ad_logs"), call));
        server.route("/stat/ad_event", call -> keepList(state.array("ad_events"), call));

        server.route("/ad/dislike", call -> {
            state.array("ad_dislikes").add(call.body);
            for (JsonElement element : state.array("ads")) {
                if (element.getAsJsonObject().get("id").equals(call.body.get("adid"))) {
                    element.getAsJsonObject().addProperty("disliked", 1);
                }
            }
            return new JsonObject();
        });

        // /ad/track/<ad id>/<event>: a tracking link's hit.
        server.files("/ad/track/", call -> {
            String[] parts = call.path.substring("/ad/track/".length()).split("/");
            if (parts.length != 2) {
                throw new ApiServer.ApiError(-1, "no such link");
            }
            JsonObject hit = new JsonObject();
            hit.addProperty("id", Long.parseLong(parts[0]));
            hit.addProperty("event", parts[1]);
            state.array("ad_tracks").add(hit);
            return new ApiServer.Content("application/json", "{\"ret\":1}".getBytes(StandardCharsets.UTF_8));
        });

        // /ad/video/<width>x<height>_<seconds>.mp4: an ad's video of that picture size and length.
        server.files("/ad/video/", call -> {
            String[] parts = call.path.substring("/ad/video/".length()).replace(".mp4", "").split("[x_]");
            if (parts.length != 3) {
                throw new ApiServer.ApiError(-1, "no such video");
            }
            return new ApiServer.Content("video/mp4", MediaRoutes.mp4(Long.parseLong(parts[2]) * 1000,
                    Integer.parseInt(parts[0]), Integer.parseInt(parts[1])));
        });

        // /ad/apk/<file>: the app an ad offers ("ad_apps", by "file"), its download counted in
        // "downloads".
        server.files("/ad/apk/", call -> {
            String name = call.path.substring("/ad/apk/".length());
            for (JsonElement element : state.array("ad_apps")) {
                JsonObject app = element.getAsJsonObject();
                if (name.equals(app.get("file").getAsString())) {
                    app.addProperty("downloads", (app.has("downloads") ? app.get("downloads").getAsInt() : 0) + 1);
                    return new ApiServer.Content("application/vnd.android.package-archive", apk(app));
                }
            }
            throw new ApiServer.ApiError(-1, "no such app");
        });

        // /ad/img/<width>x<height>.png: a plain image of that size.
        server.files("/ad/img/", call -> {
            String name = call.path.substring("/ad/img/".length());
            String[] size = name.replace(".png", "").split("x");
            if (size.length != 2) {
                throw new ApiServer.ApiError(-1, "no such image");
            }
            return new ApiServer.Content("image/png", png(Integer.parseInt(size[0]), Integer.parseInt(size[1])));
        });
    }

    /** A splash ad as the app reads it: its image and links made whole on this server. */
    private static JsonObject splashView(JsonObject ad, String base) {
        JsonObject view = ad.deepCopy();
        long id = ad.get("id").getAsLong();
        view.addProperty("img_url", base + "/ad/img/" + ad.get("img").getAsString() + ".png");
        if (ad.has("lp_open_url") && ad.get("lp_open_url").getAsString().startsWith("/")) {
            view.addProperty("lp_open_url", base + ad.get("lp_open_url").getAsString());
        }
        view.add("impression_urls", links(base, id, "impression"));
        view.add("click_urls", links(base, id, "click"));
        return view;
    }

    private static JsonArray links(String base, long id, String event) {
        JsonArray links = new JsonArray();
        links.add(base + "/ad/track/" + id + "/" + event);
        return links;
    }

    private static String keyOf(JsonObject ad, int index) {
        JsonObject pub = ad.has("public") && ad.get("public").isJsonObject() ? ad.getAsJsonObject("public") : null;
        if (pub != null && pub.has("images") && pub.getAsJsonArray("images").size() > 0) {
            JsonObject image = pub.getAsJsonArray("images").get(0).getAsJsonObject();
            if (image.has("url")) {
                return image.get("url").getAsString();
            }
        }
        return String.valueOf(index);
    }

    private static JsonElement keepList(JsonArray kept, ApiServer.Call call) {
        if (call.body.has("list")) {
            kept.addAll(call.body.getAsJsonArray("list"));
        }
        return new JsonObject();
    }

    /**
     * The app's package file: a zip of the app's "size" bytes whose manifest entry names its
     * package and label.
     */
    private static byte[] apk(JsonObject app) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                zip.setLevel(Deflater.NO_COMPRESSION);
                zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
                zip.write(("package=" + app.get("package").getAsString() + "\nlabel="
                        + app.get("label").getAsString() + "\n").getBytes(StandardCharsets.UTF_8));
                zip.putNextEntry(new ZipEntry("classes.dex"));
                zip.write(new byte[app.get("size").getAsInt()]);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static byte[] png(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int orange = new Color(0xFF, 0x98, 0x00).getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, orange);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

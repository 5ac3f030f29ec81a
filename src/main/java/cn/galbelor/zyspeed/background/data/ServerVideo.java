/*
 * Describes a playable video as Gson reads it from the server. It can be built three ways: empty
 * for Gson, from a bare address, or from a JSONObject by parsing it with Gson and copying the
 * fields across. getUrl and getVideoKey derive the default address and a cache key, and
 * getPriorityName turns the priority number into a name. Parceling and toJson both use the same
 * Gson JSON, so both keep the server's SerializedName keys.
 */
package cn.galbelor.zyspeed.background.data;

import android.os.Parcel;
import android.os.Parcelable;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.GsonUtils;

/**
 * The video behind an image of a post: its cover, length and play count, and where it plays
 * from. Its sources in the order tried from priority on: 1 the external address (extUrl), 2 an H5
 * page that yields the stream (h5Video), 3 the video's own source (srcUrl), 4 its plain address
 * (videoUrl).
 */
public class ServerVideo implements Parcelable {

    @SerializedName("id")
    public long id;

    @SerializedName("type")
    public int type;

    @SerializedName("cover_urls")
    public List<String> coverUrls;

    @SerializedName("playcnt")
    public int playCount;

    /** Length in seconds. */
    @SerializedName("dur")
    public long duration;

    @SerializedName("url")
    public String videoUrl;

    @SerializedName("urlsrc")
    public String srcUrl;

    @SerializedName("urlext")
    public String extUrl;

    @SerializedName("priority")
    public int priority;

    @SerializedName("h5")
    public H5VideoInfo h5Video;

    /** When the addresses stop working (seconds since epoch); 0 for never. */
    @SerializedName("expire")
    public long expire;

    /** "h265" for H.265 video, else H.264. */
    @SerializedName("codec")
    public String codec;

    /** 1 for a video shown on a dark background (a live wallpaper's). */
    @SerializedName("dark_bg")
    public int darkBackground;

    /** 1 when the video may be downloaded to be set as wallpaper. */
    @SerializedName("wallpaper")
    public int wallpaper;

    /**
     * An H5 page that plays the video: the stream is taken from it. The heights place the video
     * on the page.
     */
    public static class H5VideoInfo {
        @SerializedName("url")
        public String url;

        @SerializedName("top_cover_h")
        public int topCoverHeight;

        @SerializedName("video_h")
        public int videoHeight;
    }

    /**
     * Gson uses this. It leaves priority at 0, which getPriorityName reports as "local".
     */
    public ServerVideo() {
    }

    /**
     * A video known by its address alone (a local file or an ad's stream), played as its own
     * source.
     */
    public ServerVideo(long id, String url, long duration) {
        this.id = id;
        this.videoUrl = url;
        this.srcUrl = url;
        // Priority 3 selects the own source, and srcUrl was just set to the same address, so
        // getUrl and the priority path both reach url.
        this.priority = 3;
        this.duration = duration;
    }

    /**
     * From the server's JSON.
     */
    public ServerVideo(JSONObject json) {
        // A constructor cannot replace itself with the object Gson builds, so the parsed fields
        // are copied one by one. When Gson gives null, every field keeps its default, and a field
        // added to the class must also be copied here or this path loses it.
        ServerVideo video = GsonUtils.fromJson(json.toString(), ServerVideo.class);
        if (video != null) {
            id = video.id;
            type = video.type;
            coverUrls = video.coverUrls;
            playCount = video.playCount;
            duration = video.duration;
            videoUrl = video.videoUrl;
            srcUrl = video.srcUrl;
            extUrl = video.extUrl;
            priority = video.priority;
            h5Video = video.h5Video;
            expire = video.expire;
            codec = video.codec;
            darkBackground = video.darkBackground;
            wallpaper = video.wallpaper;
        }
    }

    public long getDuration() {
        return duration;
    }

    /**
     * The address played when no source is picked: the own source, else the plain address.
     */
    public String getUrl() {
        // For example, srcUrl null or "" with videoUrl "a.mp4" gives "a.mp4", and any non-empty
        // srcUrl wins.
        return TextUtils.isEmpty(srcUrl) ? videoUrl : srcUrl;
    }

    /**
     * What the video is known by in caches: its id, or its address when it has none.
     */
    public String getVideoKey() {
        // For example, id 55 gives "video_55". Id 0 falls back to getUrl, which is null when
        // neither address is set.
        return id != 0 ? "video_" + id : getUrl();
    }

    /**
     * The source priority by name: "ext", "h5", "local" or "final_local".
     */
    public String getPriorityName() {
        // Only 1, 2 and 4 have their own names. 3, 0 and any other value map to "local".
        switch (priority) {
            case 1:
                return "ext";
            case 2:
                return "h5";
            case 4:
                return "final_local";
            default:
                return "local";
        }
    }

    public boolean isDarkBackground() {
        return darkBackground == 1;
    }

    public boolean isDownloadEnabled() {
        return wallpaper == 1;
    }

    public JSONObject toJson() throws JSONException {
        // The keys follow the SerializedName annotations, so the result has the server's form and
        // can be fed back to the JSONObject constructor above.
        return new JSONObject(GsonUtils.toJson(this));
    }

    /**
     * Travels as the server's JSON.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the same JSON form as toJson, which the creator below parses back.
        dest.writeString(GsonUtils.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ServerVideo> CREATOR = new Creator<ServerVideo>() {
        @Override
        public ServerVideo createFromParcel(Parcel in) {
            // Goes straight through Gson rather than the JSONObject constructor, so no
            // field-by-field copy is involved.
            return GsonUtils.fromJson(in.readString(), ServerVideo.class);
        }

        @Override
        public ServerVideo[] newArray(int size) {
            return new ServerVideo[size];
        }
    };
}

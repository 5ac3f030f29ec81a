/*
 * Holds the ad video entry that Gson builds from the server's JSON. It adds two helpers: a
 * validity check, and the filter reasons as an ordered map. It is parcelled by writing itself as
 * JSON and reading that JSON back. The report state is transient, so it never travels: each new or
 * unparcelled copy starts with a fresh one.
 */
package cn.galbelor.zyspeed.ui.post.ads;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.AdUrlReporter;
import unnamed.GsonUtils;

/**
 * The video of an ad shown among a post's media (an entry with "video_type" in a post's video
 * list): the video, who advertises, what its button does (openType: 0 a web page, 1 an app
 * download, 2 a link opened outside, 3 an app opened by its link), the addresses its events are
 * reported to, and the reasons offered for not wanting it.
 */
public class AdMediaVideoBean implements Parcelable {

    /**
     * The advertiser as shown over the video.
     */
    public static class AdMember {
        @SerializedName("name")
        public String memberName;

        @SerializedName("avatar")
        public String avatarUrl;
    }

    /**
     * A reason for not wanting the ad.
     */
    public static class AdFilter {
        @SerializedName("id")
        public int id;

        @SerializedName("text")
        public String text;
    }

    /**
     * isValid requires this to be above 0.
     */
    @SerializedName("id")
    public long id;

    @SerializedName("video_type")
    public int videoType;

    @SerializedName("video_url")
    public String adVideoUrl;

    @SerializedName("label")
    public String adLabel;

    @SerializedName("member")
    public AdMember adMember;

    @SerializedName("desc")
    public String adDes;

    @SerializedName("button_text")
    public String adButtonText;

    @SerializedName("open_type")
    public int openType;

    @SerializedName("open_url")
    public String adOpenWebUrl;

    @SerializedName("invoke_url")
    public String adInvokeAppUrl;

    @SerializedName("download_url")
    public String appDownLoadAppUrl;

    @SerializedName("app_name")
    public String appName;

    @SerializedName("package_name")
    public String apkPackageName;

    /**
     * This list and the other address lists stay null when their key is missing from the JSON.
     */
    @SerializedName("impression_urls")
    public List<String> attachCbuRL;

    @SerializedName("click_urls")
    public List<String> clickCbURL;

    @SerializedName("video_play_start_urls")
    public List<String> videoPlayStartUrl;

    @SerializedName("video_play_finish_urls")
    public List<String> videoPlayFinishUrl;

    @SerializedName("video_play_valid_urls")
    public List<String> videoPlayFailUrl;

    @SerializedName("filter_title")
    public String adFilterTitle;

    @SerializedName("filters")
    public List<AdFilter> adFilters;

    @SerializedName("extra")
    public String adExtra;

    /** Which of the ad's events were reported already. */
    public transient AdUrlReporter.ReportState mCallbackHitter = new AdUrlReporter.ReportState();

    /**
     * This no-arg constructor lets Gson build instances through it, which runs the field
     * initializer and gives each one a fresh report state.
     */
    public AdMediaVideoBean() {
    }

    /**
     * An ad with an id and a video to play.
     */
    public boolean isValid() {
        // For example, id 5 with an empty or null video url is not valid, and neither is id 0 with
        // a url.
        return id > 0 && !TextUtils.isEmpty(adVideoUrl);
    }

    /**
     * The filters as the report dialog lists them: id to text.
     */
    public Map<String, String> getFilterReasons() {
        // Keeps the server's order. A repeated id overwrites the text but keeps its first place,
        // and null filters give an empty map.
        Map<String, String> reasons = new LinkedHashMap<>();
        if (adFilters != null) {
            for (AdFilter filter : adFilters) {
                reasons.put(String.valueOf(filter.id), filter.text);
            }
        }
        return reasons;
    }

    /**
     * Travels as the server's JSON.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Gson leaves transient fields out, so the report state is not written.
        dest.writeString(GsonUtils.toJson(this));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdMediaVideoBean> CREATOR = new Creator<AdMediaVideoBean>() {
        @Override
        public AdMediaVideoBean createFromParcel(Parcel in) {
            // A fresh state is set explicitly, so an unparcelled copy never counts any event as
            // already reported. If Gson returns null, null is passed on.
            AdMediaVideoBean bean = GsonUtils.fromJson(in.readString(), AdMediaVideoBean.class);
            if (bean != null) {
                bean.mCallbackHitter = new AdUrlReporter.ReportState();
            }
            return bean;
        }

        @Override
        public AdMediaVideoBean[] newArray(int size) {
            return new AdMediaVideoBean[size];
        }
    };
}

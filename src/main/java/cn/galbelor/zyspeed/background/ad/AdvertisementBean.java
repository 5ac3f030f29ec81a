/*
 * Holds one ad as Gson reads it from the server, and carries it between Android components as a
 * Parcelable. The Parcel constructor and writeToParcel must keep the same field order. An int flag
 * comes before each nested object (1 present, 0 absent), so null nested objects survive the trip.
 * isValid gates the ad on its id and landing page. mCallbackHitter is left out of both the JSON
 * and the parcel, so a copy rebuilt from a parcel starts with a fresh ReportState from the field
 * initializer.
 */
package cn.galbelor.zyspeed.background.ad;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdUrlReporter;

/**
 * An ad the app's own server serves: what it shows (title, app name and its star card, the video
 * and the landing page) and what a tap does (feedExtraInfo: open the page in the app or outside,
 * download the app, open the app), with the app to download and the ad's tracking links.
 */
public class AdvertisementBean implements Parcelable {
    /**
     * Values of FeedExtraInfo.FeedExtraType: 0 opens the landing page in the app's web view, 1
     * downloads the app, 2 opens the page outside, 3 opens the app.
     */
    public static final int OPEN_TYPE_WEBVIEW = 0;
    public static final int OPEN_TYPE_DOWNLOAD_APK = 1;
    public static final int OPEN_TYPE_OUT_WEBVIEW = 2;
    public static final int OPEN_TYPE_OPEN_APP = 3;

    /** What a tap does and the text of the ad's button. */
    public static class FeedExtraInfo {
        @SerializedName("type")
        public int FeedExtraType;
        @SerializedName("button_text")
        public String buttonText;
    }

    /** The app the ad offers. */
    public static class AppExtraInfo {
        @SerializedName("pkg_name")
        public String apkPackageName;
        @SerializedName("download_url")
        public String apkDownloadUrl;
    }

    @SerializedName("id")
    public long id;
    @SerializedName("title")
    public String adTitle;
    @SerializedName("app_name")
    public String appName;
    @SerializedName("lp_url")
    public String openDetailUrl;
    @SerializedName("video_url")
    public String videoUrl;
    @SerializedName("stars")
    public float adFakeStars;
    @SerializedName("play_count")
    public int adfakePlayCount;
    @SerializedName("label_index")
    public int adfakelabIndex;
    /** 1: ask before downloading over a mobile network. */
    @SerializedName("download_confirm")
    public int downloadConfirm;
    /** 1: report the closing of the landing page. */
    @SerializedName("report_close")
    public int reportClose;
    @SerializedName("extra")
    public String extra;
    @SerializedName("feed_extra")
    public FeedExtraInfo feedExtraInfo;
    @SerializedName("app_extra")
    public AppExtraInfo appExtraInfo;
    /**
     * Read from the JSON key video_play_valid_urls. writeToParcel sends an empty list in place of
     * null, so a parcelled copy never holds null here.
     */
    @SerializedName("video_play_valid_urls")
    public List<String> videoPlayFailUrls;

    /** This ad's record of the tracking links already sent; not part of the JSON. */
    public transient AdUrlReporter.ReportState mCallbackHitter = new AdUrlReporter.ReportState();

    /**
     * Gson uses this constructor, so the field initializer always gives mCallbackHitter a
     * ReportState.
     */
    public AdvertisementBean() {
    }

    /**
     * Needs an id and a landing page.
     */
    public boolean isValid() {
        // An id of 0 or below, or a null or empty landing page, makes the ad invalid. For example,
        // id 12 with lp_url "" gives false.
        return id > 0 && !TextUtils.isEmpty(openDetailUrl);
    }

    public boolean needsDownloadConfirm() {
        return downloadConfirm == 1;
    }

    public boolean shouldReportClose() {
        return reportClose == 1;
    }

    /**
     * The name the download goes under: the app's name, else the ad's title.
     */
    public String getDownLoadAppName() {
        // TextUtils.isEmpty treats null as empty, so the result is never null. For example,
        // app_name null with title "Foo" gives "Foo", and both null gives "".
        return TextUtils.isEmpty(appName) ? (adTitle == null ? "" : adTitle) : appName;
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one side must go in the
     * same place on the other, or every later read shifts.
     */
    protected AdvertisementBean(Parcel in) {
        id = in.readLong();
        adTitle = in.readString();
        appName = in.readString();
        openDetailUrl = in.readString();
        videoUrl = in.readString();
        adFakeStars = in.readFloat();
        adfakePlayCount = in.readInt();
        adfakelabIndex = in.readInt();
        downloadConfirm = in.readInt();
        reportClose = in.readInt();
        extra = in.readString();
        // The presence flag for feedExtraInfo: 1 means its type and button text follow. Any other
        // value leaves the field null and reads nothing more for it.
        if (in.readInt() == 1) {
            feedExtraInfo = new FeedExtraInfo();
            feedExtraInfo.FeedExtraType = in.readInt();
            feedExtraInfo.buttonText = in.readString();
        }
        if (in.readInt() == 1) {
            appExtraInfo = new AppExtraInfo();
            appExtraInfo.apkPackageName = in.readString();
            appExtraInfo.apkDownloadUrl = in.readString();
        }
        // Never null after a round trip, since the writer always sends a list.
        videoPlayFailUrls = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(adTitle);
        dest.writeString(appName);
        dest.writeString(openDetailUrl);
        dest.writeString(videoUrl);
        dest.writeFloat(adFakeStars);
        dest.writeInt(adfakePlayCount);
        dest.writeInt(adfakelabIndex);
        dest.writeInt(downloadConfirm);
        dest.writeInt(reportClose);
        dest.writeString(extra);
        // The flag goes first so the reader knows whether the next two values belong to
        // feedExtraInfo.
        dest.writeInt(feedExtraInfo == null ? 0 : 1);
        if (feedExtraInfo != null) {
            dest.writeInt(feedExtraInfo.FeedExtraType);
            dest.writeString(feedExtraInfo.buttonText);
        }
        dest.writeInt(appExtraInfo == null ? 0 : 1);
        if (appExtraInfo != null) {
            dest.writeString(appExtraInfo.apkPackageName);
            dest.writeString(appExtraInfo.apkDownloadUrl);
        }
        // Null is sent as an empty list, so the round trip turns a missing list into an empty one.
        dest.writeStringList(videoPlayFailUrls == null ? new ArrayList<String>() : videoPlayFailUrls);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets the Android framework rebuild single ads, through the Parcel constructor, and arrays of
     * them.
     */
    public static final Creator<AdvertisementBean> CREATOR = new Creator<AdvertisementBean>() {
        @Override
        public AdvertisementBean createFromParcel(Parcel in) {
            return new AdvertisementBean(in);
        }

        @Override
        public AdvertisementBean[] newArray(int size) {
            return new AdvertisementBean[size];
        }
    };
}

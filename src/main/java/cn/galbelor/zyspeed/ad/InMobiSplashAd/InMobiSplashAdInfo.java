/*
 * Holds one splash ad record as read from JSON through the Gson field names: its display window,
 * image and video sources, how a click is opened, and lists of tracking URLs to hit. The
 * report-state field has no JSON name and starts as a fresh ReportState on every instance. isVaild
 * decides whether the record can be shown right now as an image ad. isCechedMediaSource tells
 * whether the image is already stored at its local path.
 */
package cn.galbelor.zyspeed.ad.InMobiSplashAd;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.util.List;

import unnamed.AdUrlReporter;

@Keep
public class InMobiSplashAdInfo {
    /**
     * Values for mode; isVaild accepts only MODE_AD_MEIDA_IMAGE, so a video-mode record never
     * counts as valid.
     */
    public static final int MODE_AD_MEIDA_IMAGE = 0;
    public static final int MODE_AD_MEIDA_VIDEO = 1;

    /**
     * Values for open_type, describing how a click on the ad is handled.
     */
    public static final int OPEN_TYPE_INNER_WEBVIEW = 0;
    public static final int OPEN_TYPE_DOWNLOAD_APK = 1;
    public static final int OPEN_TYPE_OUT_WEBVIEW = 2;
    public static final int OPEN_TYPE_OPEN_APP = 3;


    @SerializedName("ct")
    public long ct;
    @SerializedName("ut")
    public long ut;
    @SerializedName("id")
    public long id;

    /**
     * Compared against the current time in seconds by isVaild, so these bounds must be epoch
     * seconds, not milliseconds.
     */
    @SerializedName("start_time")
    public long start_time;
    @SerializedName("end_time")
    public long end_time;

    //media source
    @SerializedName("img_url")
    public String img_url;
    @SerializedName("img_url_x")
    public String img_url_x;
    @SerializedName("img_localpath")
    public String img_localpath;
    @SerializedName("mode")
    public int mode;
    @SerializedName("video_url")
    public String video_url;

    @SerializedName("open_type")
    public int open_type;
    @SerializedName("lp_open_url")
    public String lp_open_url;
    @SerializedName("open_url")
    public String open_url;
    @SerializedName("download_url")
    public String download_url;
    @SerializedName("pkg_name")
    public String pkg_name;
    @SerializedName("label")
    public String label;

    @SerializedName("invoke_url")
    public String invoke_url;
    @SerializedName("callback")
    public String callback;
    @SerializedName("adExtra")
    public String adExtra;

    @SerializedName("impression_urls")
    public List<String> impression_urls;
    @SerializedName("video_play_start_urls")
    public List<String> videoPlayStartUrls;
    @SerializedName("video_play_valid_urls")
    public List<String> videoPlayFailUrls;
    @SerializedName("video_play_finish_urls")
    public List<String> videoPlayFinishUrls;

    @SerializedName("click_urls")
    public List<String> clickCbURLs;

    //only for Inmobi
    @SerializedName("sloatid")
    public String adSloat;

    @Expose(serialize = false, deserialize = false)
    public AdUrlReporter.ReportState mCallbackHitter = new AdUrlReporter.ReportState();


    /**
     * Both time bounds are exclusive: with start_time 1000, end_time 2000 and a current time of
     * 1000 the result is false, and the same holds at 2000. The record also needs a positive id
     * and a non-empty img_url; a null img_url fails the TextUtils check rather than throwing.
     */
    public boolean isVaild() {
        long current = System.currentTimeMillis() / 1000;
        return current > start_time &&
                current < end_time &&
                id > 0 &&
                !TextUtils.isEmpty(img_url)
                && mode == MODE_AD_MEIDA_IMAGE;

    }

    /**
     * A null or empty path returns false before the file system is touched. Otherwise the file is
     * checked at call time, so a previously cached image that was deleted makes this false.
     */
    public boolean isCechedMediaSource() {
        return !TextUtils.isEmpty(img_localpath) && new File(img_localpath).exists();
    }

}

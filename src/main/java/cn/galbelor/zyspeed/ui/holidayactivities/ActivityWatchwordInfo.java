/*
 * Gson-mapped data for an activity popup: title, content, button text, a URL and an alert flag.
 */
package cn.galbelor.zyspeed.ui.holidayactivities;

import android.support.annotation.Keep;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import unnamed.UrlUtils;

@Keep
public class ActivityWatchwordInfo {

    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
    @SerializedName("button")
    public String button;
    @SerializedName("url")
    public String url;
    @SerializedName("alert")
    public int alert;

    public static final String TYPE_INVITE = "invite";
    public static final String TYPE_PK = "pk";
    public static final int ShowAlert = 1;

    public boolean isNeedShowAlert() {
        return alert == ShowAlert;
    }

    public String getActivtyUrl() {
        return url;
    }

    /**
     * The popup counts as valid only when alert equals 1, title, content and button are non-empty,
     * and UrlUtils.isUrl accepts the url.
     */
    public boolean isValid() {

        return isNeedShowAlert() && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)
                && !TextUtils.isEmpty(button) && UrlUtils.isUrl(url);
    }

}

/*
 * One scheme entry, filled from the config's "deeplink" list, that opens matching links in another
 * app.
 */
package cn.galbelor.zyspeed.ad.AdConfig;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.izuiyou.common.base.BaseApplication;

/**
 * A deep link scheme from the ad config ("deeplink" list) that a landing page may open: a link
 * starting with the scheme is handed to the app that takes it.
 */
public class AdDeeplinkInfo {
    public String scheme;

    /**
     * True when url starts with this scheme and an app took it.
     */
    public boolean handle(String url) {
        // An empty scheme is refused, since every link starts with it and would match.
        if (TextUtils.isEmpty(scheme) || url == null || !url.startsWith(scheme)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Needed because the activity is started from the application context, not from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            BaseApplication.getAppContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}

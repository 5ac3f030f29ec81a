/*
 * Shares content and signs users in through the Weibo SDK. init registers the app key once per
 * instance. share builds a message from text and an optional image path and keeps the
 * WbShareHandler, which shareWithIntent later needs to read the result intent. login keeps the
 * SsoHandler, and onActivityResult feeds it the activity result so authorization can finish. Each
 * share or login replaces the stored handler, so only the latest attempt of each kind gets its
 * result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo through its SDK. Shares are answered by a new intent (shareWithIntent), sign-ins through
 * onActivityResult.
 */
public class WeiboHandler extends SocialPlatformHandler {

    private static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
    private static final String SCOPE = "all";

    /**
     * Guards WbSdk.install so that repeated init calls register only the first app key.
     */
    private boolean installed;
    private WbShareHandler shareHandler;
    private SsoHandler ssoHandler;

    @Override
    public void init(Context context, SocialAppRegistry.AppInfo appInfo) {
        // A null appInfo leaves installed false, so a later init with real info still installs.
        if (installed || appInfo == null) {
            return;
        }
        WbSdk.install(context, new AuthInfo(context, appInfo.getAppKey(), REDIRECT_URL, SCOPE));
        installed = true;
    }

    @Override
    public boolean isInstalled(Activity activity) {
        // Asks the SDK whether the app is on the device; this does not depend on init having run.
        return WbSdk.isWbInstall(activity);
    }

    @Override
    public void share(Activity activity, ShareContent content, ShareCallback callback) {
        if (!isInstalled(activity)) {
            // These early failures go straight to the callback, and shareHandler is left as it
            // was.
            callback.onError("weibo", "未安装微博");
            return;
        }
        WeiboMultiMessage message = buildMessage(content);
        if (message == null) {
            callback.onError("weibo", "不支持的分享内容");
            return;
        }
        // Held in a field because the outcome arrives later through shareWithIntent, which hands
        // the result intent to this same handler.
        shareHandler = new WbShareHandler(activity);
        shareHandler.registerApp();
        // The callback is not kept here; success, cancel or failure is reported only when
        // shareWithIntent runs with its own callback.
        shareHandler.shareMessage(message, false);
    }

    /**
     * Hands on the Weibo uid and access token as "uid" and "access_token".
     */
    @Override
    public void login(Activity activity, final LoginCallback callback) {
        // Kept in a field so that onActivityResult can pass the activity result to this handler's
        // authorizeCallBack.
        ssoHandler = new SsoHandler(activity);
        ssoHandler.authorize(new WbAuthListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onSuccess(Oauth2AccessToken token) {
                JSONObject json = new JSONObject();
                try {
                    json.put("uid", token.getUid());
                    json.put("access_token", token.getToken());
                } catch (JSONException e) {
                    // A JSON failure is only logged; onSuccess still runs with whatever keys were
                    // already put.
                    e.printStackTrace();
                }
                // The token travels inside the JSON, so the third argument is null.
                callback.onSuccess("weibo", json, null);
            }

            @Override
            public void cancel() {
                callback.onCancel("weibo");
            }

            @Override
            public void onFailure(WbConnectErrorMessage errorMessage) {
                callback.onError("weibo", errorMessage.getErrorMessage());
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Does nothing before login has run, so activity results arriving earlier are ignored.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    public void shareWithIntent(Intent intent, final ShareCallback callback) {
        // Without an earlier share there is no handler to read the intent, so the intent is
        // ignored and no callback runs.
        if (shareHandler == null || callback == null) {
            return;
        }
        shareHandler.doResultIntent(intent, new WbShareCallback() {
            @Override
            public void onWbShareSuccess() {
                callback.onComplete("weibo");
            }

            @Override
            public void onWbShareCancel() {
                callback.onCancel("weibo");
            }

            @Override
            public void onWbShareFail() {
                callback.onError("weibo", "分享失败");
            }
        });
    }

    /**
     * A Weibo post is text plus at most one local image; links go into the text.
     */
    private static WeiboMultiMessage buildMessage(ShareContent content) {
        String text;
        String imagePath;
        // Link and media content both become title and URL joined by a space, with their thumbnail
        // as the image. Image content keeps its text and file path, and plain text has no image.
        // Any other type returns null, which share reports as unsupported.
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            text = join(link.getTitle(), link.getWebUrl());
            imagePath = link.getThumbPath();
        } else if (content instanceof ShareImageContent) {
            ShareImageContent image = (ShareImageContent) content;
            text = image.getText();
            imagePath = image.getImagePath();
        } else if (content instanceof ShareMediaContent) {
            ShareMediaContent media = (ShareMediaContent) content;
            text = join(media.getTitle(), media.getLinkUrl());
            imagePath = media.getThumbPath();
        } else if (content instanceof ShareTextContent) {
            text = ((ShareTextContent) content).getText();
            imagePath = null;
        } else {
            return null;
        }
        WeiboMultiMessage message = new WeiboMultiMessage();
        // Each part is added only when non-empty, so content with neither text nor image still
        // yields a message, just an empty one.
        if (!TextUtils.isEmpty(text)) {
            message.textObject = new TextObject();
            message.textObject.text = text;
        }
        if (!TextUtils.isEmpty(imagePath)) {
            message.imageObject = new ImageObject();
            message.imageObject.imagePath = imagePath;
        }
        return message;
    }

    /**
     * Joins with one space and drops whichever side is empty: ("News", "u") gives "News u", (null,
     * "u") gives "u", and ("News", "") gives "News".
     */
    private static String join(String title, String url) {
        if (TextUtils.isEmpty(url)) {
            return title;
        }
        return TextUtils.isEmpty(title) ? url : title + " " + url;
    }
}

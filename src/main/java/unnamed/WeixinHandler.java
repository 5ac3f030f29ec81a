/*
 * Shares content and requests sign-in through the WeChat open SDK. init creates and registers one
 * IWXAPI per app key and records the current platform name. share builds a WXMediaMessage and
 * sends it to a chat or to the timeline depending on that name. login sends an auth request and
 * stores its callback. Both answers come back through shareWithIntent: it lets the SDK parse the
 * intent, sends auth responses to onLoginResp, and reports everything else to the share callback
 * passed there.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat through its open SDK, for both "weixin" (a chat) and "weixin-feed" (the timeline); the
 * name passed to the last init decides which. WeChat answers shares and sign-ins by starting the
 * app again with an intent, which reaches shareWithIntent.
 */
public class WeixinHandler extends SocialPlatformHandler {

    /**
     * Longest side, in pixels, of the thumbnail attached to a message.
     */
    private static final int THUMB_SIZE = 150;

    private IWXAPI api;
    private String appId;
    /**
     * Stays "weixin" until an init with non-null info sets it; share and shareWithIntent read it
     * both to pick the scene and as the name they report.
     */
    private String platformName = "weixin";
    /**
     * Set by login and cleared when its answer arrives or the send fails, so it is called at most
     * once per request. A second login made before the answer replaces the first callback.
     */
    private LoginCallback loginCallback;

    @Override
    public void init(Context context, SocialAppRegistry.AppInfo appInfo) {
        if (appInfo == null) {
            return;
        }
        // The platform name changes on every init, even when the app key stays the same, so the
        // handler follows whichever name was passed last.
        platformName = appInfo.getPlatformName();
        // The API object is rebuilt only when none exists or the key differs; calling init twice
        // with the same key registers only once.
        if (api == null || !TextUtils.equals(appId, appInfo.getAppKey())) {
            appId = appInfo.getAppKey();
            // The application context is passed, so the API object is not tied to the calling
            // component.
            api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
            api.registerApp(appId);
        }
    }

    @Override
    public boolean isInstalled(Activity activity) {
        return api != null && api.isWXAppInstalled();
    }

    @Override
    public void share(Activity activity, ShareContent content, ShareCallback callback) {
        // Read once, so every report from this call uses the same name.
        String platform = platformName;
        if (!isInstalled(activity)) {
            callback.onError(platform, "未安装微信");
            return;
        }
        WXMediaMessage message = buildMessage(content);
        if (message == null) {
            callback.onError(platform, "不支持的分享内容");
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction tag; shareWithIntent does not read it back.
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // Only the exact name "weixin-feed" selects the timeline; any other name, null included,
        // goes to a chat session.
        req.scene = "weixin-feed".equals(platform) ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // A false return from sendReq is the only failure seen here; the real outcome arrives
        // later through shareWithIntent.
        if (!api.sendReq(req)) {
            callback.onError(platform, "分享失败");
        }
    }

    /**
     * The authorization code comes back in the JSON as "code"; it is not exchanged for a token
     * here, so the token argument is null.
     */
    @Override
    public void login(Activity activity, LoginCallback callback) {
        if (!isInstalled(activity)) {
            callback.onError("weixin", "未安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // A time-based state value, which comes back in the result JSON as "state".
        req.state = "login" + System.currentTimeMillis();
        // Stored before sending because the answer arrives later through shareWithIntent. It is
        // cleared again if the request is not sent, so no stale callback is left waiting.
        loginCallback = callback;
        if (!api.sendReq(req)) {
            loginCallback = null;
            callback.onError("weixin", "授权失败");
        }
    }

    @Override
    public void shareWithIntent(Intent intent, final ShareCallback callback) {
        if (api == null || intent == null) {
            return;
        }
        final String platform = platformName;
        api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                // Auth responses go to the stored login callback before the null check below, so a
                // login result is delivered even when no share callback was passed.
                if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
                    onLoginResp((SendAuth.Resp) resp);
                    return;
                }
                if (callback == null) {
                    return;
                }
                // All other responses, shares included, are sorted by error code into complete,
                // cancel, or error with the SDK's message.
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    callback.onComplete(platform);
                } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                    callback.onCancel(platform);
                } else {
                    callback.onError(platform, resp.errStr);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void onLoginResp(SendAuth.Resp resp) {
        // Read and cleared first, so a repeated or late response finds no callback and is dropped.
        LoginCallback callback = loginCallback;
        loginCallback = null;
        if (callback == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            JSONObject json = new JSONObject();
            try {
                json.put("code", resp.code);
                json.put("state", resp.state);
            } catch (JSONException e) {
                // A JSON failure is only logged; onSuccess still runs with whatever keys were
                // already put.
                e.printStackTrace();
            }
            callback.onSuccess("weixin", json, null);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel("weixin");
        } else {
            callback.onError("weixin", resp.errStr);
        }
    }

    /**
     * Maps each content type to a WeChat media object. A link becomes a web page, and an image is
     * sent by path and also used as its own thumbnail. Media becomes a video when it has a video
     * URL and music otherwise, and text stays text. Unknown types yield null, which share reports
     * as unsupported.
     */
    private static WXMediaMessage buildMessage(ShareContent content) {
        WXMediaMessage message;
        String thumbPath;
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            message = new WXMediaMessage(new WXWebpageObject(link.getWebUrl()));
            message.title = link.getTitle();
            message.description = link.getDescription();
            thumbPath = link.getThumbPath();
        } else if (content instanceof ShareImageContent) {
            ShareImageContent image = (ShareImageContent) content;
            WXImageObject imageObject = new WXImageObject();
            imageObject.setImagePath(image.getImagePath());
            message = new WXMediaMessage(imageObject);
            message.description = image.getText();
            thumbPath = image.getImagePath();
        } else if (content instanceof ShareMediaContent) {
            ShareMediaContent media = (ShareMediaContent) content;
            // Video wins when a video URL is set. When it is empty, the link and audio URLs become
            // the music object's page URL and data URL.
            if (!TextUtils.isEmpty(media.getVideoUrl())) {
                WXVideoObject video = new WXVideoObject();
                video.videoUrl = media.getVideoUrl();
                message = new WXMediaMessage(video);
            } else {
                WXMusicObject music = new WXMusicObject();
                music.musicUrl = media.getLinkUrl();
                music.musicDataUrl = media.getAudioUrl();
                message = new WXMediaMessage(music);
            }
            message.title = media.getTitle();
            message.description = media.getDescription();
            thumbPath = media.getThumbPath();
        } else if (content instanceof ShareTextContent) {
            String text = ((ShareTextContent) content).getText();
            message = new WXMediaMessage(new WXTextObject(text));
            message.description = text;
            thumbPath = null;
        } else {
            return null;
        }
        // A missing or unreadable thumbnail leaves the message without one instead of failing the
        // share.
        Bitmap thumb = decodeThumb(thumbPath);
        if (thumb != null) {
            message.setThumbImage(thumb);
        }
        return message;
    }

    /**
     * The local image scaled to fit THUMB_SIZE, or null when there is none.
     */
    private static Bitmap decodeThumb(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // decodeFile gives null for a file it cannot read or decode, which ends here with no
        // thumbnail.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return null;
        }
        // The scale is capped at 1, so small images are never enlarged. A 600x300 image gets
        // 150/600 = 0.25 and becomes 150x75, while a 100x80 image stays 100x80.
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // The floor of 1 keeps a very thin image from rounding to zero; a 3000x5 image scales by
        // 0.05 to 150x0.25, which becomes 150x1 instead of 150x0.
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

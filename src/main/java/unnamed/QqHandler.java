/*
 * Bridges the app's share and login calls to the Tencent open SDK. init creates one Tencent
 * instance and records the platform name that later shares report under. share builds a QQ or
 * Qzone Bundle from the content kind. Both share and login store an IUiListener that
 * onActivityResult must later hand to the SDK, so the host activity has to forward its results
 * here. Only one operation is pending at a time: each new share or login replaces the stored
 * listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * QQ through its open SDK, for both "qq" (a chat) and "qzone"; the name passed to the last init
 * decides which. QQ answers through onActivityResult.
 */
public class QqHandler extends SocialPlatformHandler {

    /**
     * Created by the first init that has app info; until then it is null, which makes isInstalled
     * false, so share and login report an error.
     */
    private Tencent tencent;
    /**
     * Stays qq until init supplies another name; only "qzone" switches share to the Qzone path.
     */
    private String platformName = "qq";
    /**
     * The listener of the sign-in or share in progress, which onActivityResult hands QQ's answer.
     */
    private IUiListener pendingListener;

    @Override
    public void init(Context context, SocialAppRegistry.AppInfo appInfo) {
        // Null app info leaves the handler unchanged, possibly still without an SDK instance.
        if (appInfo == null) {
            return;
        }
        platformName = appInfo.getPlatformName();
        // The app key of the first init wins; a later init with another key changes only the
        // platform name.
        if (tencent == null) {
            tencent = Tencent.createInstance(appInfo.getAppKey(), context.getApplicationContext());
        }
    }

    @Override
    public boolean isInstalled(Activity activity) {
        return tencent != null && tencent.isQQInstalled(activity);
    }

    @Override
    public void share(Activity activity, ShareContent content, final ShareCallback callback) {
        // Captured now so the callbacks report the name in force when this share began, even if
        // init runs again before QQ answers.
        final String platform = platformName;
        if (!isInstalled(activity)) {
            callback.onError(platform, "未安装QQ");
            return;
        }
        // Any other name, qq included, goes to a chat share.
        boolean qzone = "qzone".equals(platform);
        Bundle params = qzone ? buildQzoneParams(content) : buildQqParams(content);
        // Null means the builders do not know this content kind.
        if (params == null) {
            callback.onError(platform, "不支持的分享内容");
            return;
        }
        // Replacing the field drops any earlier pending listener, whose callback then never fires.
        pendingListener = new IUiListener() {
            @Override
            public void onComplete(Object response) {
                callback.onComplete(platform);
            }

            @Override
            public void onError(UiError error) {
                callback.onError(platform, error.errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onCancel(platform);
            }
        };
        if (qzone) {
            tencent.shareToQzone(activity, params, pendingListener);
        } else {
            tencent.shareToQQ(activity, params, pendingListener);
        }
    }

    /**
     * Hands on QQ's JSON answer (openid, access_token...) as it is.
     */
    @Override
    public void login(Activity activity, final LoginCallback callback) {
        if (!isInstalled(activity)) {
            // Login always reports under qq, whatever name init set.
            callback.onError("qq", "未安装QQ");
            return;
        }
        pendingListener = new IUiListener() {
            @Override
            @SuppressWarnings("unchecked")
            public void onComplete(Object response) {
                // An answer that is not JSON becomes an empty object, so the callback never gets
                // null; the third argument is always null here.
                JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
                callback.onSuccess("qq", json, null);
            }

            @Override
            public void onError(UiError error) {
                callback.onError("qq", error.errorMessage);
            }

            @Override
            public void onCancel() {
                callback.onCancel("qq");
            }
        };
        // "all" is the scope asked of QQ for this sign-in.
        tencent.login(activity, "all", pendingListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that arrive before any share or login has set a listener are ignored.
        if (pendingListener != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, pendingListener);
        }
    }

    /**
     * QQ answers through onActivityResult, not through a new intent.
     */
    @Override
    public void shareWithIntent(Intent intent, ShareCallback callback) {
    }

    private static Bundle buildQqParams(ShareContent content) {
        Bundle params = new Bundle();
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            // Link content becomes QQ's default share; when the image URL is empty, the local
            // thumbnail path is sent in its place.
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, link.getTitle());
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, link.getDescription());
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, link.getWebUrl());
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, TextUtils.isEmpty(link.getImageUrl()) ? link.getThumbPath() : link.getImageUrl());
        } else if (content instanceof ShareImageContent) {
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            // Image shares send only the local file path; no title or text goes with them.
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, ((ShareImageContent) content).getImagePath());
        } else if (content instanceof ShareMediaContent) {
            ShareMediaContent media = (ShareMediaContent) content;
            // A non-empty audio URL makes this an audio share and adds that URL; otherwise it is a
            // default share pointing at the link URL.
            boolean audio = !TextUtils.isEmpty(media.getAudioUrl());
            params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, audio ? QQShare.SHARE_TO_QQ_TYPE_AUDIO : QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            params.putString(QQShare.SHARE_TO_QQ_TITLE, media.getTitle());
            params.putString(QQShare.SHARE_TO_QQ_SUMMARY, media.getDescription());
            params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, media.getLinkUrl());
            params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, media.getThumbPath());
            if (audio) {
                params.putString(QQShare.SHARE_TO_QQ_AUDIO_URL, media.getAudioUrl());
            }
        } else {
            return null;
        }
        return params;
    }

    /**
     * Qzone takes every kind as an image-and-text post with a link.
     */
    private static Bundle buildQzoneParams(ShareContent content) {
        String title;
        String summary;
        String url;
        String image;
        if (content instanceof ShareLinkContent) {
            ShareLinkContent link = (ShareLinkContent) content;
            title = link.getTitle();
            summary = link.getDescription();
            url = link.getWebUrl();
            image = TextUtils.isEmpty(link.getImageUrl()) ? link.getThumbPath() : link.getImageUrl();
        } else if (content instanceof ShareMediaContent) {
            ShareMediaContent media = (ShareMediaContent) content;
            title = media.getTitle();
            summary = media.getDescription();
            url = media.getLinkUrl();
            image = media.getThumbPath();
        } else if (content instanceof ShareImageContent) {
            ShareImageContent imageContent = (ShareImageContent) content;
            title = imageContent.getText();
            summary = imageContent.getText();
            // Image content has no link, so its text serves as both title and summary and the
            // target URL is null.
            url = null;
            image = imageContent.getImagePath();
        } else {
            return null;
        }
        Bundle params = new Bundle();
        // All three kinds use the same image-text type; only the fields gathered above differ.
        params.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
        params.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
        ArrayList<String> images = new ArrayList<>();
        // An empty image still sends a list, but an empty one, never one that holds an empty
        // string.
        if (!TextUtils.isEmpty(image)) {
            images.add(image);
        }
        params.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, images);
        return params;
    }
}

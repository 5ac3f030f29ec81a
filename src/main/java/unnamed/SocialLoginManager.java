/*
 * Runs third-party login for QQ, Weixin and Weibo. The login method picks a platform, the
 * SocialManager handler performs the authorization, and reportLogin turns the returned openid and
 * token into one JSON body. That body goes straight to the caller, or, for a direct login, to the
 * ServerLoginClient, whose result is forwarded. Every failure, including a user cancel, reaches
 * the caller as onError with an ErrorMessageException.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.izuiyou.auth.api.entity.AuthParameter;
import com.izuiyou.auth.api.entity.WXToken;
import com.izuiyou.common.ErrorMessageException;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialLoginManager {

    private ServerLoginClient loginService;

    public SocialLoginManager(ServerLoginClient loginService) {
        this.loginService = loginService;
    }

    /**
     * Same as the five-argument login with isDirect set to false, so the caller receives the built
     * JSON without a server round trip.
     */
    public void login(final Activity activity, AuthParameter authParameter, final String platformName, final LoginResultCallback runnable) {
        this.login(false, activity, authParameter, platformName, runnable);
    }

    /**
     * onStart is called before any check, so the caller sees it even for an unsupported platform.
     * Names match case-insensitively. qzone logs in through the qq handler and weixin-feed through
     * the weixin handler, and results carry the base platform name.
     */
    public void login(final boolean isDirect, final Activity activity, final AuthParameter authParameter, final String platformName, final LoginResultCallback callback) {
        callback.onStart(platformName);

        SocialLogger.t("Social", authParameter + " start login:" + platformName);

        if ("qq".equalsIgnoreCase(platformName) || "qzone".equalsIgnoreCase(platformName)) {
            loginQq(isDirect, activity, authParameter, callback);
        } else if ("weixin".equalsIgnoreCase(platformName) || "weixin-feed".equalsIgnoreCase(platformName)) {
            loginWeixin(isDirect, activity, authParameter, callback);
        } else if ("weibo".equalsIgnoreCase(platformName)) {
            loginWeibo(isDirect, activity, authParameter, callback);
        } else {
            callback.onError(platformName, new ErrorMessageException("不支持的认证类型"));
        }

    }

    /**
     * When the activity is null or finishing, this returns before authorization starts and calls
     * no callback method.
     */
    private void loginQq(final boolean isDirect, final Activity activity, final AuthParameter authParameter, final LoginResultCallback callback) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        SocialManager.getInstance().login(activity, "qq", new LoginCallback<Void>() {
            @Override
            public void onSuccess(String platform, JSONObject jsonObject, Void nothing) {

                SocialLogger.t("Social", platform + "  onSuccess");

                // optString yields an empty string for a missing key, so absent fields reach
                // reportLogin as empty strings rather than null. The whole JSON is also passed on
                // so that it can be signed.
                String qqUnionid = jsonObject.optString("unionid");
                String qqAccessToken = jsonObject.optString("access_token");
                String qqOpenid = jsonObject.optString("openid");

                reportLogin(isDirect, "qq", authParameter, qqOpenid, qqAccessToken, qqUnionid, jsonObject, callback);

            }

            @Override
            public void onError(String platform, String error) {

                SocialLogger.w("Social", platform + " onError: " + error);
                callback.onError("qq", new ErrorMessageException("授权失败"));

            }

            @Override
            public void onCancel(String platform) {

                SocialLogger.t("Social", platform + "  onCancel");
                callback.onError("qq", new ErrorMessageException("取消登录"));

            }
        });
    }

    /**
     * The activity check is left to SocialManager.login, which reports a closed page through
     * onError.
     */
    private void loginWeixin(final boolean isDirect, final Activity activity, final AuthParameter authParameter, final LoginResultCallback callback) {
        SocialManager.getInstance().login(activity, "weixin", new LoginCallback<WXToken>() {
            @Override
            public void onSuccess(String platform, JSONObject jsonObject, WXToken token) {
                SocialLogger.t("Social", platform + "  onSuccess");
                SocialLogger.t("Social", platform + "  token:" + (null != token));
                // A token that lacks openid or access_token counts as an authorization failure,
                // and a null token gets its own error. Only a complete token reaches reportLogin,
                // with no unionid and no extra JSON.
                if (null != token) {

                    if (TextUtils.isEmpty(token.openid) || TextUtils.isEmpty(token.access_token)) {
                        callback.onError("weixin", new ErrorMessageException("授权失败"));
                        return;
                    }

                    reportLogin(isDirect, "weixin", authParameter, token.openid, token.access_token, null, null, callback);
                } else {
                    callback.onError("weixin", new ErrorMessageException("获取授权信息失败"));
                }
            }

            @Override
            public void onError(String platform, String error) {
                SocialLogger.w("Social", platform + "  " + error);
                callback.onError("weixin", new ErrorMessageException("授权失败:" + error));
            }

            @Override
            public void onCancel(String platform) {
                SocialLogger.t("Social", platform + "  onCancel");
                callback.onError("weixin", new ErrorMessageException("取消登录"));
            }

        });
    }

    private void loginWeibo(final boolean isDirect, final Activity activity, final AuthParameter authParameter, final LoginResultCallback callback) {
        SocialManager.getInstance().login(activity, "weibo", new LoginCallback<Void>() {
            @Override
            public void onSuccess(String platform, JSONObject jsonObject, Void nothing) {
                SocialLogger.t("Social", platform + "  onSuccess");

                // Weibo's uid is sent as the openid, and missing keys become empty strings.
                String weiboOpenid = jsonObject.optString("uid");
                String weiboAccessToken = jsonObject.optString("access_token");

                reportLogin(isDirect, "weibo", authParameter, weiboOpenid, weiboAccessToken, null, null, callback);

            }

            @Override
            public void onError(String platform, String error) {
                SocialLogger.w("Social", platform + "   onWeiboException:" + error);
                callback.onError("weibo", new ErrorMessageException(error));
            }

            @Override
            public void onCancel(String platform) {
                SocialLogger.t("Social", platform + "  onCancel");
                callback.onError("weibo", new ErrorMessageException("取消登录"));
            }
        });
    }

    /**
     * Signs data with a key that HashUtil.hash derives from authParameter.version followed by
     * authParameter.did.
     */
    private String buildSign(String data, AuthParameter authParameter) {
        return HashUtil.sign(data, HashUtil.hash(authParameter.version + authParameter.did));
    }

    /**
     * Maps the platform to a numeric opentype (qq and qzone 1, weixin and weixin-feed 2, weibo 3)
     * and to its app key. It then builds the body, which may go to the caller or the server
     * depending on isDirectAuth.
     */
    private void reportLogin(final boolean isDirectAuth, String platformName, AuthParameter authParameter, String openId, String accessToken, String unionId, JSONObject extraInfo, final LoginResultCallback callback) {

        String openKey = null;
        String extraData = null;

        int opentype;
        if ("qq".equalsIgnoreCase(platformName)
                || "qzone".equalsIgnoreCase(platformName)) {
            opentype = 1;
            // Only the QQ path signs extraInfo, so extraInfo must be non-null here. loginQq passes
            // the JSON it received.
            extraData = buildSign(extraInfo.toString(), authParameter);
            openKey = "YOUR_QQ_APP_ID";
        } else if ("weixin".equalsIgnoreCase(platformName)
                || "weixin-feed".equalsIgnoreCase(platformName)) {
            opentype = 2;
            openKey = "YOUR_WEIXIN_APP_ID";
        } else if ("weibo".equalsIgnoreCase(platformName)) {
            opentype = 3;
            openKey = "YOUR_WEIBO_APP_KEY";
        } else {
            opentype = -1;
        }

        // This is reached only when a name falls outside the three families. The private callers
        // pass only qq, weixin or weibo.
        if (opentype < 0) {
            callback.onError(platformName, new ErrorMessageException("不支持的登录类型"));
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mid", authParameter.mid);
            jsonObject.put("opentype", opentype);
            jsonObject.put("openid", openId);
            jsonObject.put("openkey", openKey);
            // For weixin and weibo, unionId and extraData are null, so these keys are left out
            // rather than sent empty. QQ's unionid is also left out when optString gave an empty
            // string.
            if (!TextUtils.isEmpty(unionId)) {
                jsonObject.put("unionid", unionId);
            }
            if (!TextUtils.isEmpty(extraData)) {
                jsonObject.put("userdata", extraData);
            }
            jsonObject.put("access_token", accessToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SocialLogger.t("Social", platformName + "  opentype:" + opentype);

        // Without direct auth, the caller gets this body as the success result and no server call
        // is made.
        if (!isDirectAuth) {
            callback.onSuccess(platformName, jsonObject);
            return;
        }

        // The server's onStart is ignored because the caller already received onStart from login.
        // Success and error pass through with the platform name that the server reports.
        loginService.authWithServer(platformName, jsonObject, new LoginResultCallback() {
            @Override
            public void onStart(String platformName) {
            }

            @Override
            public void onSuccess(String platform, JSONObject jsonObject) {
                SocialLogger.t("Social", GsonUtils.toJsonObjectAlt(jsonObject));
                callback.onSuccess(platform, jsonObject);
            }

            @Override
            public void onError(String platform, Throwable throwable) {
                SocialLogger.t("Social", throwable);
                callback.onError(platform, throwable);
            }
        });
    }

    /**
     * Hands activity results to SocialManager, which passes them to every registered handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SocialManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Dispatches social login and sharing. A single instance maps platform names to
 * SocialPlatformHandler objects and routes each login, share, activity result and incoming intent
 * to them. Before each login or share, the chosen handler is initialized with the app context and
 * the registry's credential for that name. Install checks for QQ and Weixin are computed once and
 * then cached.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import cn.galbelor.zyspeed.ui.share.model.ShareDataModel;

import com.izuiyou.common.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

public class SocialManager {

    /**
     * Eagerly created singleton, which getInstance always returns.
     */
    private static SocialManager instance = new SocialManager();

    /**
     * 保存平台信息key
     */
    private final HashMap<String, SocialPlatformHandler> handlers = new HashMap<>();
    /**
     * Cached install results, where 1 means available and -1 means not. qzone shares the qq entry
     * and weixin-feed shares the weixin entry. Nothing here removes an entry, so a later install
     * or uninstall is not seen.
     */
    private final HashMap<String, Integer> loginStatus = new HashMap<>();

    public static SocialManager getInstance() {
        return instance;
    }

    /**
     * Weibo is reported available without a check, unknown names give false, and any exception
     * from a handler is logged and turned into false.
     */
    public boolean isPlatformAvailable(Activity activity, String platformName) {
        try {
            if ("qq".equalsIgnoreCase(platformName)
                    || "qzone".equalsIgnoreCase(platformName)) {
                return isQqAvailable(activity);
            } else if ("weibo".equalsIgnoreCase(platformName)) {
                return true;
            } else if ("weixin".equalsIgnoreCase(platformName)
                    || "weixin-feed".equalsIgnoreCase(platformName)) {
                return isWeixinAvailable(activity);
            }
        } catch (Exception e) {
            SocialLogger.w("SocialApi", e);
        }

        return false;
    }

    private boolean isWeixinAvailable(Activity activity) {

        if (loginStatus.containsKey("weixin")) {
            return loginStatus.get("weixin") > 0;
        }

        SocialPlatformHandler handler = getHandler("weixin");
        // A missing handler gives false without caching, so the check is tried again once a
        // handler is registered.
        if (handler == null) {
            return false;
        }

        // The handler is initialized before isInstalled so that it holds its credential even if no
        // login has run yet.
        handler.init(BaseApplication.getAppContext(), SocialAppRegistry.getAppInfo("weixin"));

        boolean avilable = handler.isInstalled(activity);
        loginStatus.put("weixin", avilable ? 1 : -1);

        return avilable;
    }

    private boolean isQqAvailable(Activity activity) {
        if (loginStatus.containsKey("qq")) {
            return loginStatus.get("qq") > 0;
        }

        SocialPlatformHandler handler = getHandler("qq");
        if (handler == null) {
            return false;
        }

        handler.init(BaseApplication.getAppContext(), SocialAppRegistry.getAppInfo("qq"));

        boolean avilable = handler.isInstalled(activity);
        loginStatus.put("qq", avilable ? 1 : -1);

        return avilable;
    }


    public void registerHandler(String s, SocialPlatformHandler weixinHandler) {
        handlers.put(s, weixinHandler);
    }

    /**
     * The cast is unchecked, so assigning the result to the wrong handler type fails with
     * ClassCastException at the caller. An unregistered name yields null.
     */
    public <T extends SocialPlatformHandler> T getHandler(String platformName) {
        return (T) handlers.get(platformName);
    }

    /**
     * A closed activity or a missing handler is reported through onError as a message string. init
     * runs on every call, so a handler must accept being initialized repeatedly.
     */
    public void login(final Activity activity, String platformName, final LoginCallback callback) {
        if (activity == null || activity.isFinishing()) {
            callback.onError(platformName, "页面已关闭");
            return;
        }
        SocialPlatformHandler handler = getHandler(platformName);
        if (handler != null) {
            handler.init(BaseApplication.getAppContext(), SocialAppRegistry.getAppInfo(platformName));

            handler.login(activity, callback);
        } else {
            callback.onError(platformName, "缺少对用的平台认证Handler");
        }
    }

    /**
     * Applies the same checks as login and reports through the ShareCallback. The handler is
     * looked up first but used only after the activity check passes.
     */
    public void share(final Activity activity, String platformName, ShareContent shareContent, final ShareCallback callback) {
        SocialPlatformHandler handler = getHandler(platformName);
        if (activity == null || activity.isFinishing()) {
            callback.onError(platformName, "页面已关闭");
            return;
        }
        if (handler != null) {
            handler.init(BaseApplication.getAppContext(), SocialAppRegistry.getAppInfo(platformName));

            handler.share(activity, shareContent, callback);
        } else {
            callback.onError(platformName, "缺少对用的平台认证Handler");
        }
    }

    /**
     * Shares the model's content to its platform. from names the kind of thing shared (as
     * InsideShareInfo numbers them); the outcome is shown as a toast.
     */
    public void share(final Activity activity, int from, ShareDataModel model) {
        // A share type missing from targetNames gives a null platform, which finds no handler and
        // ends as an error toast.
        String platform = ShareTags.targetNames.get(model.getShareType());
        share(activity, platform, model.getShareContent(), new ShareCallback() {
            @Override
            public void onComplete(String platform) {
                ToastUtil.show("分享成功");
            }

            @Override
            public void onError(String platform, String msg) {
                ToastUtil.show(msg);
            }

            @Override
            public void onCancel(String platform) {
                ToastUtil.show("取消分享");
            }
        });
    }

    /**
     * Every handler gets every result. One handler registered under two names, as
     * SocialInitializer does, is called once per name, in HashMap order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (Map.Entry<String, SocialPlatformHandler> entry : handlers.entrySet()) {
            entry.getValue().onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Offers the intent to all handlers with the same callback, so any of them may report on it. A
     * handler registered under two names sees the intent twice.
     */
    public void handleIntent(Intent intent, ShareCallback callback) {
        for (Map.Entry<String, SocialPlatformHandler> entry : handlers.entrySet()) {
            entry.getValue().shareWithIntent(intent, callback);
        }
    }
}

/*
 * Registers each platform's credential and then its handler with SocialManager. The qq and qzone
 * names share one QqHandler, and weixin and weixin-feed share one WeixinHandler. This must run
 * before any login, share or availability check, because those find no handler otherwise.
 */
package unnamed;

public class SocialInitializer {

    public static void init() {

        SocialAppRegistry.registerWeibo("YOUR_WEIBO_APP_KEY");
        SocialAppRegistry.registerQq("YOUR_QQ_APP_ID");
        SocialAppRegistry.registerWeixin("YOUR_WEIXIN_APP_ID");

        SocialManager.getInstance().registerHandler("weibo", new WeiboHandler());

        QqHandler qqHandler = new QqHandler();

        SocialManager.getInstance().registerHandler("qq", qqHandler);
        SocialManager.getInstance().registerHandler("qzone", qqHandler);

        WeixinHandler weixinHandler = new WeixinHandler();

        SocialManager.getInstance().registerHandler("weixin", weixinHandler);
        SocialManager.getInstance().registerHandler("weixin-feed", weixinHandler);

    }

}

/*
 * Base of the share models: it holds the target platform's code, given once at construction, and
 * leaves building the content to subclasses. Callers run prepareData and read getShareContent once
 * the callback fires.
 */
package cn.galbelor.zyspeed.ui.share.model;

import unnamed.ShareContent;

/**
 * What a share to a platform sends and to which platform (shareType: 1 QQ, 2 WeChat chat, 3
 * Weibo, 4 WeChat timeline, 5 Qzone). prepareData gets what the content needs before it is sent.
 */
public abstract class ShareDataModel {

    public interface PrepareCallback {
        void onPrepared();
    }

    protected final int shareType;

    protected ShareDataModel(int shareType) {
        this.shareType = shareType;
    }

    public int getShareType() {
        return shareType;
    }

    /**
     * The content's data is at hand here, so the callback hears at once.
     */
    public void prepareData(PrepareCallback callback) {
        // Runs on the caller's thread before returning; a subclass that must fetch something first
        // can override this and call back later.
        callback.onPrepared();
    }

    public abstract ShareContent getShareContent();
}

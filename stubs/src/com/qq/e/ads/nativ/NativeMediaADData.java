/* Stand-in for the Tencent GDT ad SDK, which no registry serves: one native ad, built from its
 * placement id and position in the batch. It is an image ad (pattern type 1) that opens a page,
 * not an app download; its image addresses are under the reserved ".invalid" domain, so no image
 * is fetched. */
package com.qq.e.ads.nativ;

import android.os.Handler;
import android.os.Looper;

public class NativeMediaADData {

    /** Pattern type 1: an image with texts. */
    static final int PATTERN_TYPE_IMAGE = 1;

    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imgUrl;
    private final NativeMediaAD.NativeMediaADListener listener;

    NativeMediaADData(String posId, int index, NativeMediaAD.NativeMediaADListener listener) {
        String base = "https://ad.invalid/" + posId + "/" + (index + 1);
        this.title = posId + " #" + (index + 1);
        this.desc = posId;
        this.iconUrl = base + "/icon.jpg";
        this.imgUrl = base + "/image.jpg";
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getAdPatternType() {
        return PATTERN_TYPE_IMAGE;
    }

    public boolean isAPP() {
        return false;
    }

    /**
     * There is no video to fetch: the ad is reported as video-loaded on the next main-loop turn.
     */
    public void preLoadVideo() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onADVideoLoaded(NativeMediaADData.this);
            }
        });
    }
}

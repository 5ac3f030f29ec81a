/*
 * Holds an ad info object with a prepared flag that only this package can set. initAd makes an
 * empty AdBasicInfo when none was given and keeps an existing one.
 */
package unnamed;

import com.izuiyou.advertisement.adbasic.bean.AdBasicInfo;

/**
 * An ad in a feed (local type 20 or 21): the ad as its SDK gave it and the server let it show,
 * made ready before its row shows.
 */
public class FeedAdPost implements PostVisitable {

    /**
     * Public and 20 by default. localPostType reports whatever value is set, for example 21.
     */
    public int type = 20;
    private AdBasicInfo adHolder;
    private boolean prepared;

    @Override
    public int localPostType() {
        return type;
    }

    public boolean isPrepared() {
        return prepared;
    }

    /**
     * Package-private, so only code in this package marks the ad prepared.
     */
    void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public void initAd() {
        if (adHolder == null) {
            adHolder = new AdBasicInfo();
        }
    }

    public void setAd(AdBasicInfo ad) {
        adHolder = ad;
    }

    public AdBasicInfo getAdHolder() {
        return adHolder;
    }
}

/*
 * Only fixes the mode passed to InteractionSplashAdParams; the slot and extra go through
 * unchanged.
 */
package unnamed;

import com.izuiyou.advertisement.adbasic.bean.AdCodeMap;

/**
 * Reports a Tencent splash ad's events for one slot as {@link InteractionSplashAdParams} does,
 * with mode 2.
 */
public class TencentSplashAdParams extends InteractionSplashAdParams {

    public TencentSplashAdParams(String adSlot, String extra) {
        super(adSlot, extra, AdCodeMap.MODE_TX);
    }
}
